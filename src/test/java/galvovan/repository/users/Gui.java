/*
 * Builds a frame holding a ServerUsersPanel over a fresh in-memory H2 store loaded from
 * stubs/sample-data.sql, and offers the helpers the tests use to drive it. Every component access
 * runs on the Swing thread through onEdt. await repeats such a probe until it succeeds, so tests
 * wait for background loads instead of assuming them. find walks the component tree depth first,
 * and click, popup and select build on it. count reads one number back from the database, and
 * close disposes every open window.
 */
package galvovan.repository.users;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import se.conciliate.mt.ui.dialog.UIPopup;
import standin.H2Store;

/** Drives the plug-in as a user would: a ServerUsersPanel over the stand-in with stubs/sample-data.sql. */
class Gui {
    final H2Store store;
    final JFrame frame = new JFrame();

    Gui() throws Exception {
        // The store is built on the test thread before the panel is created on the Swing thread,
        // so the panel gets a database that is already filled.
        store = sampleStore();
        onEdt(() -> {
            frame.add(new ServerUsersPanel(store));
            frame.setSize(1000, 750);
            frame.setVisible(true);
            return null;
        });
    }

    static H2Store sampleStore() throws Exception {
        // A random database name gives each call its own in-memory database, so two Gui instances
        // never see each other's rows.
        H2Store store = new H2Store("jdbc:h2:mem:" + UUID.randomUUID(), "admin");
        store.runUnsafeSQL("runscript from 'stubs/sample-data.sql'");
        return store;
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        // invokeAndWait blocks until the callable has run. A checked exception is wrapped in
        // IllegalStateException, and invokeAndWait hands it back to the caller inside an
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch(Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    /** Polls on the Swing thread until the probe gives something other than null or false. */
    static <T> T await(Callable<T> probe) throws Exception {
        // Probes every 50 ms for up to 10000 ms, which is about 200 tries, then fails the test.
        for(long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            T value = onEdt(probe);
            // A FALSE result counts as not yet, so one helper serves both boolean conditions and
            // lookups that give null until a component appears.
            if(value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
        // Only a component whose own visible flag is set can match. The children of a hidden
        // container are still searched, so a box hidden by a filter is skipped while visible boxes
        // around it are still found.
        if(type.isInstance(root) && root.isVisible() && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if(root instanceof Container) {
            for(Component child : ((Container) root).getComponents()) {
                T found = find(child, type, test);
                if(found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Component root, String text) throws Exception {
        // The first visible button with exactly this text wins, in depth-first order.
        AbstractButton button = await(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())));
        // invokeLater lets the test go on while the click runs, so a button that opens a modal
        // dialog, such as the confirm pane that JobsTest answers, does not block the test thread.
        SwingUtilities.invokeLater(button::doClick);
    }

    static UIPopup popup() throws Exception {
        return await(() -> {
            // Gives the first visible UIPopup in the order Window.getWindows() reports them.
            for(Window window : Window.getWindows()) {
                if(window instanceof UIPopup && window.isVisible()) {
                    return (UIPopup) window;
                }
            }
            return null;
        });
    }

    /** Selects the list entries shown with these names. */
    void select(String... names) throws Exception {
        onEdt(() -> {
            // Takes the first visible JList in the frame to be the panel's main list.
            JList<Object> list = find(frame, JList.class, l -> true);
            List<String> wanted = List.of(names);
            // Matches on the text the cell renderer shows, which is what a user reads, and so
            // assumes the renderer is a JLabel. Names that are not shown are ignored, and no names
            // clears the selection.
            list.setSelectedIndices(IntStream.range(0, list.getModel().getSize()).filter(i -> wanted.contains(
                    ((JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false)).getText())).toArray());
            return null;
        });
    }

    int count(String sql) {
        // Takes column 0 of the element at index 1 of the result, so the query must put a single
        // number there, as select count(*) does.
        return ((Number) store.runUnsafeSQL(sql).get(1).get(0)).intValue();
    }

    void close() {
        for(Window window : Window.getWindows()) {
            window.dispose();
        }
    }
}

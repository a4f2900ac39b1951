// Stand-in for Conciliate's client API (not Conciliate's code): only what the Security plug-in calls.
package se.conciliate.mt.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import se.conciliate.mt.tools.geom.ShapeTools;

/**
 * A plain dialog with OK and Cancel below what a subclass puts into getContentPane() or add().
 * OK runs onConfirm() when isInputValid(), Cancel runs onCancel(); both then hide it.
 * Closed any other way, it runs onHide(). The two flags of the constructors are not used here.
 */
public class UIPopup extends JDialog {
    private final JPanel body = new JPanel(new BorderLayout());

    public UIPopup(boolean first, boolean second) {
        this(null, first, second);
    }

    public UIPopup(Window owner, boolean first, boolean second) {
        super(owner);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            if(isInputValid()) {
                onConfirm();
                setVisible(false);
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> {
            onCancel();
            setVisible(false);
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        super.getContentPane().add(body, BorderLayout.CENTER);
        super.getContentPane().add(buttons, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onHide();
            }
        });
    }

    /** Where subclasses put their content: the buttons stay outside it. */
    @Override
    public Container getContentPane() {
        return body == null ? super.getContentPane() : body;
    }

    protected void onConfirm() {
    }

    protected void onCancel() {
    }

    protected void onHide() {
    }

    protected boolean isInputValid() {
        return true;
    }

    public void setPreferredArrowDirection(ShapeTools.Direction direction) {
    }

    /** Shows it, not modal, at (x, y) from the invoker's top left corner. */
    public void show(Component invoker, int x, int y, boolean focus) {
        pack();
        Point origin = invoker.isShowing() ? invoker.getLocationOnScreen() : new Point();
        setLocation(origin.x + x, origin.y + y);
        setVisible(true);
    }
}

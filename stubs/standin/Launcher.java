// Stand-in for the Conciliate client (not Conciliate's code): does the host's part of starting the plug-in.
package standin;

import galvovan.repository.users.ServerUsersPanel;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Arguments: JDBC-URL CURRENT-USER-ID [DATA.sql] */
public class Launcher {
    public static void main(String[] args) throws Exception {
        H2Store store = new H2Store(args[0], args[1]);
        if(args.length > 2) {
            store.runUnsafeSQL("runscript from '" + args[2] + "'");
        }
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Security");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(new ServerUsersPanel(store));
            frame.setSize(1000, 750);
            frame.setVisible(true);
        });
    }
}

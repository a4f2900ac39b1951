/*
 * Builds the panel shown for one selected user: a large heading naming the user and a button that
 * opens a dialog for granting that user access to repositories. The dialog receives this user
 * alone and every repository the model lists.
 */
package galvovan.repository.users;

import galvovan.language.Babel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.conciliate.extensions.store.MTUser;
import se.conciliate.mt.tools.URLS;
import se.conciliate.mt.tools.geom.ShapeTools;
import se.conciliate.mt.ui.laf.HiDpiIcon;

public class UserPanel
    extends JPanel {
    public UserPanel(MTUser user,
                     ServerUsersModel model) {

        ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

        // The bold name is inserted into the UserPanel.Title pattern by String.format, so the
        // pattern's format specifier receives it.
        String fullName = "<b>" + user.getFullName() + "</b>";

        final JButton button = new JButton(langBundle.getString("GiveAccessButton"));
        button.setIcon(new HiDpiIcon(URLS.createURL("icon:t24/object_cube.png")));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AddAccessorsDialog dialog = new AddAccessorsDialog(model,
                                                                   MTUser.class,
                                                                   List.of(user),
                                                                   model.getRepositories(),
                                                                   false);
                dialog.setPreferredArrowDirection(ShapeTools.Direction.TOP);
                // The dialog appears below the button with its arrow at the top, anchored one
                // eighth of the width in from the left edge; e.g. a 160-pixel button places it 20
                // pixels in, at the button's bottom.
                dialog.show(button, button.getWidth() / 8, button.getHeight(), true);
            }
        });

        JLabel label = new JLabel("<html>" + String.format(langBundle.getString("UserPanel.Title"), fullName) + "</html>");
        // Keeps the label's font name and style but fixes its size at 16 points.
        label.setFont(new Font(label.getFont().getFontName(), label.getFont().getStyle(), 16));

        GridBagLayout layout = new GridBagLayout();
        this.setLayout(layout);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // 65 pixels of space above the heading and 100 below it.
        gridBagConstraints.insets = new Insets(65, 0, 100, 0);
        this.add(label, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // The button's row takes all extra height; anchored north, the button stays just under the
        // heading and the spare space falls below it.
        gridBagConstraints.weighty = 1;
        this.add(button, gridBagConstraints);
    }
}

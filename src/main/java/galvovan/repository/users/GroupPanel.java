/*
 * Panel for a single group: a bold title line and two buttons that open an AddAccessorsDialog
 * below the pressed button. One button grants the group access to chosen repositories (permission
 * mode off). The other makes it a permission group in them (permission mode on), with its
 * description text replaced. Each click builds a new dialog and asks the model for the repository
 * list again.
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

import se.conciliate.extensions.store.MTGroup;
import se.conciliate.mt.tools.URLS;
import se.conciliate.mt.tools.geom.ShapeTools;
import se.conciliate.mt.ui.laf.HiDpiIcon;

public class GroupPanel extends JPanel {

    public GroupPanel(MTGroup group, ServerUsersModel model) {
        ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
        // Bold HTML markup; the label below wraps the formatted text in html tags so Swing renders
        // it.
        String groupName = "<b>" + group.getTitle() + "</b>";

        final JButton repoAccessButton = new JButton(langBundle.getString("GiveAccessButton"));
        repoAccessButton.setIcon(new HiDpiIcon(URLS.createURL("icon:t24/object_cube.png")));
        repoAccessButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AddAccessorsDialog dialog = new AddAccessorsDialog(
                        model, MTGroup.class, List.of(group), model.getRepositories(), false);
                dialog.setPreferredArrowDirection(ShapeTools.Direction.TOP);
                // The popup is anchored an eighth of the way across the button and at its bottom
                // edge, matching the arrow pointing up.
                dialog.show(repoAccessButton, (repoAccessButton.getWidth() / 8), repoAccessButton.getHeight(), true);
            }
        });

        final JButton permGroupButton = new JButton(langBundle.getString("UseAsPermGroupButton"));
        permGroupButton.setIcon(new HiDpiIcon(URLS.createURL("icon:t24/lock_options.png")));
        permGroupButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AddAccessorsDialog dialog = new AddAccessorsDialog(
                        model, MTGroup.class, List.of(group), model.getRepositories(), true);
                // Replaces the default repository-access description set in the dialog's
                // constructor.
                dialog.setDescription(Babel.getInstance().getLanguageBundle().getString("UseAsPermGroup"));
                dialog.setPreferredArrowDirection(ShapeTools.Direction.TOP);
                dialog.show(permGroupButton, (permGroupButton.getWidth() / 8), permGroupButton.getHeight(), true);
            }
        });

        JLabel label = new JLabel("<html>" + String.format(langBundle.getString("GroupPanel.Title"), groupName) + "</html>");
        label.setFont(new Font(label.getFont().getFontName(), label.getFont().getStyle(), 16));

        GridBagLayout layout = new GridBagLayout();
        // Two equally weighted columns split the width in half, so the buttons meet at the centre
        // line.
        layout.columnWeights = new double[]{0.5, 0.5};
        setLayout(layout);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // The title spans both columns with large space above and below it.
        gridBagConstraints.insets = new Insets(65, 0, 100, 0);
        add(label, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Right-aligned in the left column with a 2-pixel right inset; with the mirrored settings
        // of the next button this leaves a 4-pixel gap at the centre.
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        add(repoAccessButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        // Only this row takes extra vertical space, which keeps the title and buttons pushed to
        // the top of the panel.
        gridBagConstraints.weighty = 1.0;
        add(permGroupButton, gridBagConstraints);
    }
}

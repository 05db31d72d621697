// Stand-in for the host program (PolyScope): a card with a tree on the left (name, save and load icons above it)
// and a placeholder for the selected node's card on the right.
package gui.tree;

import com.ur.swing.CardPanel;
import com.ur.swing.URFontFactory;
import com.ur.swing.ViewContext;
import com.ur.swing.baseview.SidePlaceholders;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;

public class TreePanel extends CardPanel {
    private static final int DEFAULT_TREE_WIDTH = 300;

    protected JTree tree;
    protected JLabel treeNameLabel;

    private final JScrollPane treeView;
    private final JLabel saveIcon;
    private final JLabel loadIcon;
    private final JPanel placeholderPanel = new JPanel(new BorderLayout());
    private int treeWidth = DEFAULT_TREE_WIDTH;

    protected TreePanel(ViewContext viewContext, SidePlaceholders sidePlaceholders) {
        tree = new JTree(new DefaultTreeModel(null));
        treeView = new JScrollPane(tree);
        treeNameLabel = new JLabel();
        treeNameLabel.setFont(viewContext.getFontFactory().getRelativeFont(URFontFactory.Style.BOLD));

        saveIcon = iconLabel("saveIcon", "Save", UIManager.getIcon("FileView.floppyDriveIcon"));
        saveIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (saveIcon.isEnabled()) {
                    handleSaveIconMouseClicked(e);
                }
            }
        });
        loadIcon = iconLabel("loadIcon", "Load", UIManager.getIcon("FileView.directoryIcon"));
        loadIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (loadIcon.isEnabled()) {
                    handleLoadIconMousePressed(e);
                }
            }
        });

        JPanel icons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        icons.add(saveIcon);
        icons.add(loadIcon);
        JPanel header = new JPanel(new BorderLayout());
        header.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        header.add(treeNameLabel, BorderLayout.CENTER);
        header.add(icons, BorderLayout.EAST);

        JPanel treeSide = new JPanel(new BorderLayout());
        treeSide.add(header, BorderLayout.NORTH);
        treeSide.add(treeView, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(treeSide, BorderLayout.WEST);
        add(placeholderPanel, BorderLayout.CENTER);
        resetTreeSize();
    }

    private static JLabel iconLabel(String name, String text, Icon icon) {
        JLabel label = new JLabel(text, icon, JLabel.LEADING);
        label.setName(name);
        label.setToolTipText(text);
        return label;
    }

    protected void resizeProgramTreeToWidth(int width) {
        treeWidth = width;
        resetTreeSize();
    }

    /** Gives the tree view its width again (the last one asked for, at first the default). */
    protected void resetTreeSize() {
        treeView.setPreferredSize(new Dimension(treeWidth, treeView.getPreferredSize().height));
        revalidate();
    }

    protected JComponent getTreeView() {
        return treeView;
    }

    protected void insertComponentIntoPlaceholderPanel(CardPanel card) {
        placeholderPanel.removeAll();
        placeholderPanel.add(card, BorderLayout.CENTER);
        placeholderPanel.revalidate();
        placeholderPanel.repaint();
    }

    protected void setSaveEnabled(boolean enabled) {
        saveIcon.setEnabled(enabled);
    }

    public void expandTree() {
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    public JTree getTree() {
        return tree;
    }

    protected void handleSaveIconMouseClicked(MouseEvent event) {
    }

    protected void handleLoadIconMousePressed(MouseEvent event) {
    }
}

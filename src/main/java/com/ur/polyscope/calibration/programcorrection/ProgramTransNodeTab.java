/*
 * Hosts the program transformation calibration cards in a flippable panel and shows the card that
 * belongs to the selected tree node. The constructor takes four injected cards, registers them
 * with an empty-node card and a not-a-waypoint card, and centers the flippable panel. enter passes
 * either the given node or the last remembered node to the active card. switchToCurrentNode
 * remembers the node and picks a card by the node's card class. A static field holds the most
 * recently built instance for getInstance.
 */
package com.ur.polyscope.calibration.programcorrection;

import com.ur.polyscope.calibration.BasicTreeNode;
import com.ur.polyscope.calibration.EmptyTreeNode;
import com.ur.swing.CardPanel;
import com.ur.swing.flippable.FlippablePanel;
import com.ur.util.logging.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Program transformation calibration tab
 */
@Singleton
public class ProgramTransNodeTab extends CardPanel
{
    /**
     * Set by every constructor call, so getInstance returns null until one instance exists, and a
     * later construction replaces it after logging a warning.
     */
    private static ProgramTransNodeTab tabInstance = null;

    //The flipPanel for all card panels
    private final FlippablePanel panel;

    /**
     * Card panel for the program transformation key pairs
     */
    ProgramTransKeyPairCard programTransKeyPairCard = null;

    //The selected tree node
    private BasicTreeNode selectedTreeNode = null;

    private ProgramTransSettingsAndOverviewTab programTransSettingsAndOverviewTab = null;
    private ProgramTransProgramCard programTransProgramCard = null;
    private ProgramTransCTPPositionCard programTransCTPCard = null;

    @Inject
    public ProgramTransNodeTab(ProgramTransSettingsAndOverviewTab programTransSettingsAndOverviewTab,
                               ProgramTransProgramCard programTransProgramCard,
                               ProgramTransKeyPairCard programTransKeyPairCard,
                               ProgramTransCTPPositionCard programTransCTPPositionCard)
    {
        this.programTransSettingsAndOverviewTab = programTransSettingsAndOverviewTab;

        this.programTransProgramCard            = programTransProgramCard;
        this.programTransKeyPairCard            = programTransKeyPairCard;
        this.programTransCTPCard                = programTransCTPPositionCard;

        this.panel = new FlippablePanel();
        // Runs after the flippable panel is assigned, because addCardPanels adds each card to it.
        this.addCardPanels();
        setLayout(new BorderLayout());
        this.add(panel, BorderLayout.CENTER);
        panel.setCardParent(this);

        if(tabInstance != null)
        {
            Log.debug("Warning, CalibrationNodeTab was instantiated more than once!!!");
        }
        tabInstance = this;
    }

    public static ProgramTransNodeTab getInstance()
    {
        return tabInstance;
    }

    @Override
    public String getName()
    {
        // Reports the same "Setup" label as toString.
        return toString();
    }

    /*
     * (non-Javadoc)
     * @see com.ur.swing.CardPanel#enter(java.lang.Object)
     */
    @Override
    public void enter(Object o)
    {
        super.enter(o);

        // A null argument re-enters the remembered node, which is itself null until a node has
        // been selected.
        if(o == null)
            panel.enterActiveChild(selectedTreeNode);
        else {
            // The card is switched before the node is entered, so the active child that receives o
            // is the card chosen for o's class.
            switchToCurrentNode(o);
            panel.enterActiveChild(o);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ur.swing.CardPanel#exit()
     */
    @Override
    public Object exit()
    {
        // The active card exits before this panel's own exit runs.
        panel.exitActiveChild();
        return super.exit();
    }

    @Override
    public String toString()
    {
        return "Setup";
    }

    public void scaleToSize(Dimension dim)
    {
        panel.setMaximumSize(dim);
        panel.setPreferredSize(dim);
    }

    public void switchToCurrentNode(Object o) {
        if(o == null) {
            Log.debug("Object is null while in ProgramTransNodeTab. This should not happen!");
        } else if(o instanceof BasicTreeNode) {
            selectedTreeNode = (BasicTreeNode)o;
            // The node decides which registered card is shown, for example a node whose card class
            // is ProgramTransKeyPairCard.
            Class<? extends CardPanel> cardClass = selectedTreeNode.getCardClass();
            this.panel.switchTo(cardClass, o);
        }
    }

    private void addCardPanels()
    {
        this.panel.addCardPanel(new EmptyTreeNode());
        this.panel.addCardPanel(new NotAWaypointCard());

        this.panel.addCardPanel(this.programTransSettingsAndOverviewTab);
        this.panel.addCardPanel(this.programTransProgramCard);
        this.panel.addCardPanel(this.programTransKeyPairCard);
        this.panel.addCardPanel(this.programTransCTPCard);
    }
}

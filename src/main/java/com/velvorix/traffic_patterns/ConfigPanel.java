package com.velvorix.traffic_patterns;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Configuration panel of the traffic patterns plugin.
 */

public class ConfigPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /** Days of week options */
    private static final String[] daysOfWeekNames = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

    /** Show Traffic Patterns on map */
    public JCheckBox showTrafficPatterns;

    /** Show Traffic Patterns only if they show speed variations */
    public JCheckBox showVaryingTrafficPatternsOnly;

    /** Show speeds relative to link min/max speeds */
    public JCheckBox showRelativeSpeedsCheckBox;

    /** Use traffic patterns for routing */
    public JCheckBox routeWithTrafficPatterns;

    /** Time of day slider */
    public JSlider timeOfDay;

    /**
     * @param controller
     *            Controller
     * @throws Exception
     */
    public ConfigPanel(Controller controller) throws Exception
    {
        // Stored before any listener is attached, since every listener reaches the controller
        // through this field. The constructor itself uses the parameter directly.
        this.controller = controller;
        setLayout(new BorderLayout());

        // Upper panel
        JPanel upperPanel = new JPanel();
        // Zero rows and one column give every added component its own row, so the controls stack
        // in the order they are added.
        upperPanel.setLayout(new GridLayout(0, 1));

        // Show traffic patterns
        showTrafficPatterns = new JCheckBox("Show VELVORIX Traffic Patterns on map", false);
        showTrafficPatterns.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ConfigPanel.this.controller.showTrafficPatterns(showTrafficPatterns.isSelected());
            }
        });
        upperPanel.add(showTrafficPatterns);

        // Show varying patterns only
        showVaryingTrafficPatternsOnly = new JCheckBox("Show varying speeds only", true);
        showVaryingTrafficPatternsOnly.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ConfigPanel.this.controller.showVaryingTrafficPatternsOnly(showVaryingTrafficPatternsOnly.isSelected());
            }
        });
        upperPanel.add(showVaryingTrafficPatternsOnly);

        // Show speeds relative to link min/max speeds
        showRelativeSpeedsCheckBox = new JCheckBox("Show relative speeds (relative to link min/max speed)", true);
        showRelativeSpeedsCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ConfigPanel.this.controller.showRelativeSpeedsOnly(showRelativeSpeedsCheckBox.isSelected());
            }
        });
        upperPanel.add(showRelativeSpeedsCheckBox);

        // Use traffic patterns for routing
        routeWithTrafficPatterns = new JCheckBox("Use Traffic Patterns for Routing", false);
        routeWithTrafficPatterns.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ConfigPanel.this.controller.routeWithTrafficPatterns(routeWithTrafficPatterns.isSelected());
            }
        });
        upperPanel.add(routeWithTrafficPatterns);

        // Add days of week ComboBox to upper panel
        JComboBox dayOfWeekBox = new JComboBox(daysOfWeekNames);
        // Index 1 is Monday. The selection is made before the listener is attached, so the next
        // line tells the controller directly to keep the model and the box in step.
        dayOfWeekBox.setSelectedIndex(1);
        controller.setDayOfWeek(1);
        dayOfWeekBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The combo index equals the weekday number the controller expects, 0 for Sunday
                // through 6 for Saturday.
                ConfigPanel.this.controller.setDayOfWeek(((JComboBox) e.getSource()).getSelectedIndex());
            }
        });
        upperPanel.add(dayOfWeekBox);

        // Create hour labels for the time of day slider (one step per quarter hour)
        Hashtable labels = new Hashtable();
        // A label every 4 steps marks each full hour from 0 through 24, 25 labels in all. For
        // example, step 36 is labelled 9.
        for (int i = 0; i <= 96; i += 4)
        {
            String curLabel = new Integer(i / 4).toString();
            labels.put(new Integer(i), new JLabel(curLabel));
        }

        // Add slider to upper panel
        controller.setTimeOfDay(8, 0);
        // The range 0 to 96 counts quarter hours. 96 is the end-of-day position, which the
        // controller maps back to hour 0.
        timeOfDay = new JSlider(0, 96);
        timeOfDay.setMinorTickSpacing(4);
        timeOfDay.setMajorTickSpacing(4);
        timeOfDay.setPaintTicks(true);
        timeOfDay.setLabelTable(labels);
        timeOfDay.setPaintLabels(true);
        timeOfDay.setToolTipText("Use slider to set time of day");
        timeOfDay.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
            {
                // Splits the slider step into hour and minutes. Value 37 gives hour 37 / 4 = 9 and
                // 37 % 4 * 15 = 15 minutes, i.e. 09:15.
                ConfigPanel.this.controller.setTimeOfDay(ConfigPanel.this.timeOfDay.getValue() / 4, ConfigPanel.this.timeOfDay.getValue() % 4 * 15);
            }
        });
        // Set after the listener is attached so the change reaches the controller. 32 quarter
        // hours is 08:00, matching the earlier setTimeOfDay(8, 0).
        timeOfDay.setValue(32);
        upperPanel.add(timeOfDay);

        // Add upper panel to panel
        add(upperPanel, BorderLayout.NORTH);
    }

    /** Controller */
    private Controller controller;

}

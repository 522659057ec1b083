package alromex.gui.util;

import alromex.gui.ActionBase;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Tool bar button that shows only the icon of its action, and the action's disabled icon when
 * disabled.
 */
public class ButtonNoText extends JButton {

    @Override
    public void setText(String text) {
    }

    @Override
    protected void configurePropertiesFromAction(Action a) {
        super.configurePropertiesFromAction(a);
        setDisabledIcon(a == null ? null : (Icon) a.getValue(ActionBase.DISABLED_ICON));
    }

    @Override
    protected void actionPropertyChanged(Action action, String propertyName) {
        super.actionPropertyChanged(action, propertyName);
        if (ActionBase.DISABLED_ICON.equals(propertyName)) {
            setDisabledIcon((Icon) action.getValue(ActionBase.DISABLED_ICON));
        }
    }
}

/*
 * Lets an implementer be told which BackHandledFragment is currently selected.
 */
package app.zalrebex.util;

import app.zalrebex.ui.fragment.BackHandledFragment;

public interface BackHandledInterface {  

    public abstract void setSelectedFragment(BackHandledFragment selectedFragment);  

}

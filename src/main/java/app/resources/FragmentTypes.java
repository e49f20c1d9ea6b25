package app.resources;

import com.valrelin.vttvfull.R;

/**
 * Holds the preference XML resource ids of the settings screens.
 **/
public final class FragmentTypes {

    public static int prefsFile = R.xml.prefs_file;
    public static int prefsGeneral = R.xml.prefs_general;
    public static int prefsList = R.xml.prefs_list;
    public static int prefsSecurity = R.xml.prefs_security;
}

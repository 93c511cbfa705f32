package unnamed;

import java.util.ArrayList;

/**
 * Folders of the chosen status source, relative to external storage, set by StartActivity and
 * read by the status screens.
 */
public class AppConstants {

    public static String statusFolder;
    public static String saveFolder;
    public static ArrayList<StatusItem> statusItems = new ArrayList<>();
}

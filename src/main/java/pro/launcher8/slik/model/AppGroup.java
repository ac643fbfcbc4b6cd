package pro.launcher8.slik.model;

import java.util.ArrayList;

/**
 * The items of one page, one folder page or the dock, in order.
 */
public class AppGroup {
    public ArrayList<AppItem> items = new ArrayList<>();
    public int index;
}

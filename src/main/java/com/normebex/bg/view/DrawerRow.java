package com.normebex.bg.view;

/**
 * A row of the landing page's menu drawer: menu id, title string, icon and the action run when it is chosen.
 */
public class DrawerRow {

    public interface DrawerRowAction {
        void invokeDrawerMethod(int menuId);
    }

    private int menuId;
    private int stringId;
    private int iconDrawable;
    private DrawerRowAction action;

    public DrawerRow(int menuId, int stringId, int iconDrawable, DrawerRowAction action) {
        this.menuId = menuId;
        this.stringId = stringId;
        this.iconDrawable = iconDrawable;
        this.action = action;
    }

    public int getMenuId() {
        return menuId;
    }

    public int getStringId() {
        return stringId;
    }

    public int getIconDrawable() {
        return iconDrawable;
    }

    public void invokeDrawMethod() {
        action.invokeDrawerMethod(menuId);
    }
}

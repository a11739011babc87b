package com.ly.buildhome.model;

public class HouseListMenuModel extends BaseModel {
    private String menuName;
    /**
     * Public and has no getter; read the field directly.
     */
    public boolean isSelected;

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}

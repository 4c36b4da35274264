package com.cn.melnorix.entity;

/**
 * 九宫格的一项：一个菜单；栏目标题行的 total 为其下的服务数
 */
public class SudokuEntity {
    private Menu menu;
    /**
     * Only title rows carry a meaningful total. The no-argument constructor leaves it at 0 and
     * menu null.
     */
    private int total;

    public SudokuEntity() {
    }

    public SudokuEntity(Menu menu, int total) {
        this.menu = menu;
        this.total = total;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

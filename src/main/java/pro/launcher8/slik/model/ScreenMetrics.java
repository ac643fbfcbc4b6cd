package pro.launcher8.slik.model;

/**
 * Sizes in pixels that Home works out from the display and the dimensions, for laying out pages,
 * folders and the dock.
 */
public class ScreenMetrics {
    private int screenWidth, screenHeight, containerWidth, containerHeight;
    private int iconWidth, iconHeight, containerMargin, cellWidth, cellHeight;

    public void setScreenWidth(int screenWidth) { this.screenWidth = screenWidth; }
    public void setScreenHeight(int screenHeight) { this.screenHeight = screenHeight; }
    public void setContainerWidth(int containerWidth) { this.containerWidth = containerWidth; }
    public void setContainerHeight(int containerHeight) { this.containerHeight = containerHeight; }
    public void setIconWidth(int iconWidth) { this.iconWidth = iconWidth; }
    public void setIconHeight(int iconHeight) { this.iconHeight = iconHeight; }
    public void setContainerMargin(int containerMargin) { this.containerMargin = containerMargin; }
    public void setCellWidth(int cellWidth) { this.cellWidth = cellWidth; }
    public void setCellHeight(int cellHeight) { this.cellHeight = cellHeight; }

    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }
    public int getContainerHeight() { return containerHeight; }
    public int getCellWidth() { return cellWidth; }
    public int getCellHeight() { return cellHeight; }
    /** The square icon's side. */
    public int getIconSize() { return Math.min(iconWidth, iconHeight); }
    /** The room between a cell's edge and its icon. */
    public int getIconSpacing() { return (cellWidth - getIconSize()) / 2; }

    /** The page margin around the grid; folder pages have none. */
    public int getPadding(boolean folder) { return folder ? 0 : containerMargin; }

    /** Width of the strips at a page's sides that turn the page while an icon hovers there. */
    public int getEdgeWidth(boolean folder) { return folder ? cellWidth / 6 : cellWidth / 4; }
}

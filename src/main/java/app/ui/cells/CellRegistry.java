/*
 * Looks up cells in list order, so earlier cells take precedence and the first match wins. An
 * unmatched view type or item throws RuntimeException.
 */
package app.ui.cells;

import java.util.List;

public class CellRegistry {
    /**
     * Kept as the list passed in.
     */
    private final List<Cell> cells;

    public CellRegistry(List<Cell> cells) {
        this.cells = cells;
    }

    public Cell getCellForViewType(int viewType) {
        for (Cell cell : this.cells) {
            if (cell.getViewType() == viewType) {
                return cell;
            }
        }
        throw new RuntimeException("No registered recycler cell was found by viewType");
    }

    public Cell getCellForItem(int position, Object item) {
        for (Cell cell : cells) {
            if (cell.matchesItem(position, item)) {
                return cell;
            }
        }
        throw new RuntimeException("No registered recycler cell was found by position");
    }

}

/*
 * Bare holder for two TextViews. Nothing here fills them; whoever creates it assigns both.
 */
package utils.viewholders;

import android.widget.TextView;

/**
 * The views of one SIM status row.
 */
public class PackQueryViewHolder {
    public TextView tv_title;
    public TextView tv_value;
}

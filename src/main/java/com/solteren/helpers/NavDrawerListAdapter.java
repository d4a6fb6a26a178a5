/*
 * Builds the rows of a navigation drawer list from a list of MenuItems, choosing icon, title and
 * highlight for each row by the item's type id. getView inflates a fresh row, stores its child
 * views in a ViewHolder tag, then fills them in one of two switch blocks. The first block runs
 * only below Jelly Bean and only once selectItem has set the shared static selection. It
 * highlights the row whose type matches a fixed selection number. The second block always
 * highlights the MYPHOTOS row. Both blocks write a selected/unselected icon pair back onto each
 * item.
 */
package com.solteren.helpers;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solteren.casamentos.R;
import com.solteren.utils.ContextSingleton;
import com.solteren.utils.MenuItems;

import java.util.ArrayList;

public class NavDrawerListAdapter extends ArrayAdapter<MenuItems>
{
	// ITEM IDENTIFICATORS
	
    public static final int SEPARATOR		= 0;
    
    /**
     * Type ids compared with MenuItems.getType() in getView. DRAWER and PROFILE have no case
     * there, so rows of those types fall to default and keep the layout's own look.
     */
    public static final int PHOTOS			= 1;
    public static final int MYPHOTOS		= 2;
    public static final int MYPHOTOSEVENT	= 3;
	
    public static final int EVENT			= 4;
    public static final int EVENTS			= 5;
    public static final int CONTEST			= 6;
    
    public static final int QUIT			= 7;
	
    public final static int DRAWER			= 8;
    public final static int PROFILE			= 9;
    
    /**
     * Caches the row's child views so they are found once per inflation and then read back through
     * the row's tag.
     */
    static class ViewHolder
    {
    	public ImageView imageView;
    	public TextView titleView;
    	public TextView notificationsView;
		public View dividerView;
    }
    
    /**
     * Static, so one selection is shared by every adapter instance. It starts at -1, meaning
     * nothing selected, which sends getView to the second switch block.
     */
    private static int mSelectedItemPosition = -1;
    
    private ArrayList<MenuItems> mItems;
    private Activity mContext;
    
    /**
     * The same list is handed to ArrayAdapter and kept in mItems, so getView reads the items the
     * adapter counts.
     */
    public NavDrawerListAdapter(Activity context, ArrayList<MenuItems> listItems) 
    {
        super(context, R.layout.drawer_layout_item, listItems);
        mContext = context;
        this.mItems = listItems;
    }
    
    @SuppressWarnings("unused")
	@Override
    public View getView(int position, View view, ViewGroup parent) {

    	// Rows are always inflated anew; the recycled view is not reused
    	View rowView = null;
        if (rowView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            // Inflated without a parent, so the layout's root layout params are not applied
            // against the list.
            rowView = inflater.inflate(R.layout.drawer_layout_item, null, true);
            
            final ViewHolder viewHolder = new ViewHolder();
            
            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.drawer_list_item_icon);
            viewHolder.titleView = (TextView) rowView.findViewById(R.id.drawer_list_item_title);
            viewHolder.notificationsView = (TextView) rowView.findViewById(R.id.drawer_list_item_counter);
            viewHolder.dividerView = rowView.findViewById(R.id.drawer_list_item_divider);

            // The row itself does not take clicks, leaving item clicks to the list.
            rowView.setClickable(false);
            rowView.setTag(viewHolder);
        } 
        
        // Read back from the tag set just above; every row reaching this line has a holder.
        final ViewHolder holder = (ViewHolder) rowView.getTag();
        
        // The item's own selected flag colours the inner layout white. The switch below may still
        // set a background on the outer row view, which is a separate view.
        if(mItems.get(position).selected)
		{
			RelativeLayout relativeLayout = (RelativeLayout) rowView.findViewById(R.id.drawer_menu_item_layout);
			relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.letter_plain_white));
		}
        
        // Example: on an older device after selectItem(5), an EVENTS row gets the division colour
        // and the selected icon. A CONTEST row on the same device checks for 6, so it gets a black
        // background and the unselected icon.
        if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.JELLY_BEAN && mSelectedItemPosition != -1) 
		{
			switch (mItems.get(position).getType())
			{
				// Separator and section header rows show no icon, no counter and no divider.
				// Header rows also get the titles colour.
				case SEPARATOR:
					holder.imageView.setImageResource(android.R.color.transparent);
			        holder.titleView.setText("");
			        holder.notificationsView.setText("");
			        holder.dividerView.setVisibility(View.GONE);
					break;
					
				case PHOTOS:
					holder.imageView.setImageResource(android.R.color.transparent);
			        holder.titleView.setText("FOTOS");
			        holder.titleView.setTextColor(mContext.getResources().getColor(R.color.drawer_menu_titles_color));
			        holder.notificationsView.setText("");
			        holder.dividerView.setVisibility(View.GONE);
					break;
					
				case MYPHOTOS:
					// Each selectable type compares the shared selection with its own fixed
					// number: 1 for MYPHOTOS, 2 for MYPHOTOSEVENT, 5 for EVENTS, 6 for CONTEST and
					// 8 for QUIT. The matching row gets the division colour and selected icon; all
					// others get black and the unselected icon.
					if(mSelectedItemPosition == 1)
					{
						rowView.setBackgroundColor(mContext.getResources().getColor(R.color.drawer_menu_division));
						holder.imageView.setImageResource(R.drawable.drawer_menu_item_my_photos_selected);
					}
					else
					{
						rowView.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
						holder.imageView.setImageResource(R.drawable.drawer_menu_item_my_photos_unselected);
					}
					
					// Records the icon pair on the item itself, so code holding the MenuItems can
					// switch icons without repeating this mapping.
					mItems.get(position).setSelectedDrawable(R.drawable.drawer_menu_item_my_photos_selected);
					mItems.get(position).setUnselectedDrawable(R.drawable.drawer_menu_item_my_photos_unselected);
					
					// Publishes this row view in a static field of ContextSingleton. Each call
					// that renders a MYPHOTOS row replaces it with the newest view.
					ContextSingleton.INITIAL_VIEW = rowView;
					
			        holder.titleView.setText("Minhas Fotos");
			        holder.notificationsView.setText("");
					break;
					
				case MYPHOTOSEVENT:
			        if(mSelectedItemPosition == 2)
					{
						rowView.setBackgroundColor(mContext.getResources().getColor(R.color.drawer_menu_division));
						holder.imageView.setImageResource(R.drawable.drawer_menu_item_my_photos_events_selected);
					}
					else
					{
						rowView.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
						holder.imageView.setImageResource(R.drawable.drawer_menu_item_my_photos_events_unselected);
					}
					
			        mItems.get(position).setSelectedDrawable(R.drawable.drawer_menu_item_my_photos_events_selected);
			        mItems.get(position).setUnselectedDrawable(R.drawable.drawer_menu_item_my_photos_events_unselected);
			        
			        holder.titleView.setText("Fotos Amigos");
			        holder.notificationsView.setText("");
					break;
					
				case EVENT:
					holder.imageView.setImageResource(android.R.color.transparent);
			        holder.titleView.setText("EVENTOS");
			        holder.titleView.setTextColor(mContext.getResources().getColor(R.color.drawer_menu_titles_color));
			        holder.notificationsView.setText("");
			        holder.dividerView.setVisibility(View.GONE);
					break;
					
				case EVENTS:
					if(mSelectedItemPosition == 5)
					{
						rowView.setBackgroundColor(mContext.getResources().getColor(R.color.drawer_menu_division));
						holder.imageView.setImageResource(R.drawable.drawer_menu_item_contest_selected);
					}
					else
					{
						rowView.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
						holder.imageView.setImageResource(R.drawable.drawer_menu_item_contest_unselected);
					}
					
			        mItems.get(position).setSelectedDrawable(R.drawable.drawer_menu_item_contest_selected);
			        mItems.get(position).setUnselectedDrawable(R.drawable.drawer_menu_item_contest_unselected);
			        
					holder.titleView.setText("Outros Eventos");
			        holder.notificationsView.setText("");
					break;
					
				case CONTEST:
					if(mSelectedItemPosition == 6)
					{
						rowView.setBackgroundColor(mContext.getResources().getColor(R.color.drawer_menu_division));
						holder.imageView.setImageResource(R.drawable.drawer_menu_item_events_selected);
					}
					else
					{
						rowView.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
						holder.imageView.setImageResource(R.drawable.drawer_menu_item_events_unselected);
					}
					
			        mItems.get(position).setSelectedDrawable(R.drawable.drawer_menu_item_events_selected);
			        mItems.get(position).setUnselectedDrawable(R.drawable.drawer_menu_item_events_unselected);
			        
			        holder.titleView.setText("Detalhes");
			        holder.notificationsView.setText("");
					break;
				
				case QUIT:
					// QUIT uses the same drawable whether selected or not; only the background
					// colour changes.
					if(mSelectedItemPosition == 8)
					{
						rowView.setBackgroundColor(mContext.getResources().getColor(R.color.drawer_menu_division));
						holder.imageView.setImageResource(R.drawable.drawer_menu_item_quit);
					}
					else
					{
						rowView.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
						holder.imageView.setImageResource(R.drawable.drawer_menu_item_quit);
					}
					
					mItems.get(position).setSelectedDrawable(R.drawable.drawer_menu_item_quit);
					mItems.get(position).setUnselectedDrawable(R.drawable.drawer_menu_item_quit);
					
					holder.titleView.setText("Sair");
					holder.notificationsView.setText("");
					break;

				default:
					break;
			}
		}
		else
		{
			// Used on Jelly Bean and later, or when nothing has been selected yet. No selection
			// number is consulted here.
			switch (mItems.get(position).getType())
			{
				case SEPARATOR:
					holder.imageView.setImageResource(android.R.color.transparent);
			        holder.titleView.setText("");
			        holder.notificationsView.setText("");
			        holder.dividerView.setVisibility(View.GONE);
					break;
					
				case PHOTOS:
					holder.imageView.setImageResource(android.R.color.transparent);
			        holder.titleView.setText("FOTOS");
			        holder.titleView.setTextColor(mContext.getResources().getColor(R.color.drawer_menu_titles_color));
			        holder.notificationsView.setText("");
			        holder.dividerView.setVisibility(View.GONE);
					break;
					
				case MYPHOTOS:
					// MYPHOTOS is always drawn highlighted in this branch, whatever the current
					// selection is.
					rowView.setBackgroundColor(mContext.getResources().getColor(R.color.drawer_menu_division));
					holder.imageView.setImageResource(R.drawable.drawer_menu_item_my_photos_selected);
					
					mItems.get(position).setSelectedDrawable(R.drawable.drawer_menu_item_my_photos_selected);
					mItems.get(position).setUnselectedDrawable(R.drawable.drawer_menu_item_my_photos_unselected);
					
					ContextSingleton.INITIAL_VIEW = rowView;
					
			        holder.titleView.setText("Minhas Fotos");
			        holder.notificationsView.setText("");
					break;
					
				case MYPHOTOSEVENT:
					// Types other than MYPHOTOS set no background here, so they keep whatever the
					// freshly inflated layout gives them.
					holder.imageView.setImageResource(R.drawable.drawer_menu_item_my_photos_events_unselected);
							
			        mItems.get(position).setSelectedDrawable(R.drawable.drawer_menu_item_my_photos_events_selected);
			        mItems.get(position).setUnselectedDrawable(R.drawable.drawer_menu_item_my_photos_events_unselected);
			        
			        holder.titleView.setText("Fotos Amigos");
			        holder.notificationsView.setText("");
					break;
					
				case EVENT:
					holder.imageView.setImageResource(android.R.color.transparent);
			        holder.titleView.setText("EVENTOS");
			        holder.titleView.setTextColor(mContext.getResources().getColor(R.color.drawer_menu_titles_color));
			        holder.notificationsView.setText("");
			        holder.dividerView.setVisibility(View.GONE);
					break;
					
				case EVENTS:
					holder.imageView.setImageResource(R.drawable.drawer_menu_item_contest_unselected);
					
			        mItems.get(position).setSelectedDrawable(R.drawable.drawer_menu_item_contest_selected);
			        mItems.get(position).setUnselectedDrawable(R.drawable.drawer_menu_item_contest_unselected);
			        
					holder.titleView.setText("Outros Eventos");
			        holder.notificationsView.setText("");
					break;
					
				case CONTEST:
					holder.imageView.setImageResource(R.drawable.drawer_menu_item_events_unselected);
					
			        mItems.get(position).setSelectedDrawable(R.drawable.drawer_menu_item_events_selected);
			        mItems.get(position).setUnselectedDrawable(R.drawable.drawer_menu_item_events_unselected);
			        
			        holder.titleView.setText("Detalhes");
			        holder.notificationsView.setText("");
					break;
				
				case QUIT:
					holder.imageView.setImageResource(R.drawable.drawer_menu_item_quit);
					
					mItems.get(position).setSelectedDrawable(R.drawable.drawer_menu_item_quit);
					mItems.get(position).setUnselectedDrawable(R.drawable.drawer_menu_item_quit);
					
					holder.titleView.setText("Sair");
					holder.notificationsView.setText("");
					break;

				default:
					break;
			}
		}


        return rowView;
    }

	/**
	 * Only stores the number. Rows change only when getView runs again, for example after the list
	 * is redrawn or notified of a data change.
	 */
	public static void selectItem(int position) 
	{
		mSelectedItemPosition = position;
	}

	@Override
    public boolean areAllItemsEnabled() {
        return false;
    }

	@Override
    public boolean isEnabled(int position) {
        // Tests the position, not the item's type: the rows at positions 3 and 7 report disabled
        // and every other position reports enabled.
        if (position == MYPHOTOSEVENT || position == QUIT) {
            return false;
        } else {
            return true;
        }
    }
}

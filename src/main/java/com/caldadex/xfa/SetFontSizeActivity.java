/*
 * Shows a single-choice list of four font-size labels and, when confirmed, publishes the chosen
 * label and its size and height strings to CustomApplication. The caller passes the current label
 * as "SelectedItem". defaultsize holds the highlighted label, and FontSizeListAdapter ticks the
 * row equal to it and draws each label at its own sp size. A row tap updates defaultsize, text,
 * size and height and redraws the list. The menu item with id 2 copies the non-empty values and
 * finishes with RESULT_OK, while home cancels.
 */
package com.caldadex.xfa;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SetFontSizeActivity  extends Activity{

    /**
     * Label of the ticked row; getView compares it case-sensitively, while the row-tap code
     * matches labels ignoring case.
     */
    public String defaultsize;
    FontSizeListAdapter adapter = null;
    List<String> listFontSize=null;
	/**
	 * text, size and height stay empty until a row is tapped, and empty values are not written on
	 * confirm, so confirming without a tap keeps the current settings.
	 */
	public String text="";
	public String height="";
	public String size="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_fontsize);
        SysApplication.getInstance().addActivity(this);
        
        ActionBar actionbar = getActionBar();   
        actionbar.setHomeButtonEnabled(true); 
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.Setting_fontsize_choose_size);

        final ListView listview = (ListView)findViewById(R.id.list_view);

        listFontSize= getFontData();
        adapter = new FontSizeListAdapter(this);
        listview.setAdapter(adapter);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Intent intent = getIntent();
        // Read after the adapter is attached but before the first layout pass, so the first
        // drawing already ticks this label; a missing extra leaves every row unticked.
        defaultsize = intent.getStringExtra("SelectedItem");

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the medium row sets text to the medium label and takes size and
                // height from the medium dimen resources, read as text.
                defaultsize = listFontSize.get(position);
				text = defaultsize;
				if (defaultsize
						.equalsIgnoreCase(getString(R.string.Setting_fontsize_small))) {
					size = getString(R.dimen.Setting_fontsize_small_size);
					height = getString(R.dimen.Setting_fontsize_small_height);

				}
              
                if (defaultsize
                        .equalsIgnoreCase(getString(R.string.Setting_fontsize_medium))) {
					size = getString(R.dimen.Setting_fontsize_medium_size);
					height = getString(R.dimen.Setting_fontsize_medium_height);

				}
                if (defaultsize
                        .equalsIgnoreCase(getString(R.string.Setting_fontsize_large))) {
					size = getString(R.dimen.Setting_fontsize_large_size);
					height = getString(R.dimen.Setting_fontsize_large_height);

				}
                if (defaultsize
                        .equalsIgnoreCase(getString(R.string.Setting_fontsize_larger))) {
					size = getString(R.dimen.Setting_fontsize_larger_size);
					height = getString(R.dimen.Setting_fontsize_larger_height);

				}

                // Redraws the rows so the tick moves to the new defaultsize.
                adapter.notifyDataSetChanged();
            }
        });

    }
    
    @Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  	
    	super.onCreateOptionsMenu(menu);
    	// Id 2 is the value onOptionsItemSelected matches to confirm.
    	MenuItem menuItem = menu.add(Menu.NONE, 2, Menu.NONE,getString(R.string.Setting_fontsize_btn_ok));
    	menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	return true;
  	}
    
    @Override
  	public boolean onOptionsItemSelected(MenuItem item) {

  		int itemid = item.getItemId();
  		if (android.R.id.home == itemid) {
  	        Intent theIntent = new Intent();
            theIntent.putExtra("setfontsize", "cancel");
            setResult(Activity.RESULT_CANCELED, theIntent);
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
  			return true;
  		} else if (2 == itemid) {

  			// Each value is published only if a row tap has set it.
  			if(!text.equals(""))
  			{
  				CustomApplication.SETTING_FONT_SIZE_SELECTED = text;
  			}
  			if(!size.equals(""))
  			{
  				CustomApplication.SETTING_FONT_SIZE = size;
  			}
  			
  			
  			if(!height.equals(""))
  			{
  				CustomApplication.SETTING_FONT_SIZE_HEIGHT = height;
  			}

  			Intent theIntent = new Intent();
  			theIntent.putExtra("setfontsize", "ok");
  			setResult(Activity.RESULT_OK, theIntent);
  			finish();
  			overridePendingTransition(R.anim.in_from_left,
  					R.anim.out_to_right);
  			return true;
  		}

  		return true;
  	}
    
    @Override  
    public void onBackPressed(){
    	
        // Finishing without setResult returns RESULT_CANCELED with no extras, unlike the home
        // path, which adds setfontsize=cancel.
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        return ;
    }

    public void onClick(View v) {
        setResult(RESULT_OK);
        finish();
    }
    
   
 
    
    /**
     * The order of this list fixes the row positions that onItemClick indexes.
     */
    private List<String> getFontData() {
        List<String> data = new ArrayList<String>();
        data.add(getString(R.string.Setting_fontsize_small));
        data.add(getString(R.string.Setting_fontsize_medium));
        data.add(getString(R.string.Setting_fontsize_large));
        data.add(getString(R.string.Setting_fontsize_larger));
        return data;
    }

    /**
     * Reads the activity's listFontSize and defaultsize directly, so listFontSize must be assigned
     * before the list first asks for its size.
     */
    public class FontSizeListAdapter extends BaseAdapter {

        private Context context;

        public FontSizeListAdapter(Context ctx) {

            context = ctx;
        }

        @Override
        public int getCount() {

            return listFontSize.size();
        }

        @Override
        public Object getItem(int position) {
            return listFontSize.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView imageViewTick;
            TextView  textViewFontSize;
        }

        public View getView(int position, View convertView, ViewGroup viewgroup) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view; otherwise it reuses the
            // ViewHolder stored as the tag.
            if(convertView == null){
                holder = new ViewHolder();
                LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutinflater.inflate(R.layout.fontsize_item,null);
                holder.textViewFontSize = (TextView)convertView.findViewById(R.id.text_fontsize);
                holder.imageViewTick = (ImageView)convertView.findViewById(R.id.image_fontsize_tick);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            if (listFontSize.get(position).equals(defaultsize)){
                holder.textViewFontSize.setSelected(true);
                holder.imageViewTick.setImageResource(R.drawable.profile_fontsize_tick);
                holder.imageViewTick.setVisibility(View.VISIBLE);
            } else {
                holder.textViewFontSize.setSelected(false);
                holder.imageViewTick.setVisibility(View.GONE);
            }
			// Stays at 14 for a label that matches none of the four. Otherwise the matching dimen
			// text is parsed after its "sp" suffix is removed, so a text such as "18.0sp" becomes
			// 18.0.
			float fontsize = 14;
			String values = listFontSize.get(position);
			holder.textViewFontSize.setText(listFontSize.get(position));
			if ((values).equalsIgnoreCase(getString(R.string.Setting_fontsize_small))) {

				fontsize = Float.parseFloat(
						getString(R.dimen.Setting_fontsize_small_size_sp).replace(
								"sp", ""));
			}
			if ((values).equalsIgnoreCase(getString(R.string.Setting_fontsize_medium))) {

				fontsize = Float.parseFloat(
						getString(R.dimen.Setting_fontsize_medium_size_sp).replace(
								"sp", ""));
			}
			if ((values).equalsIgnoreCase(getString(R.string.Setting_fontsize_large))) {

				fontsize = Float.parseFloat(
						getString(R.dimen.Setting_fontsize_large_size_sp).replace(
								"sp", ""));
			}
			if ((values).equalsIgnoreCase(getString(R.string.Setting_fontsize_larger))) {

				fontsize = Float.parseFloat(
						getString(R.dimen.Setting_fontsize_larger_size_sp).replace(
								"sp", ""));
			}
	        

			 // The one-argument setTextSize takes the value in sp.
			 holder.textViewFontSize.setTextSize(fontsize);

            return convertView;
        }

		public void setDefaultSize(String defaultsize) {

		}
    }
}

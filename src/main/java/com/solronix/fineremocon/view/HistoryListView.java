/*
 * Shows search keyword history rows from a Cursor in one of two modes. In normal mode each row is
 * plain text with the current keyword highlighted; in delete mode each row is a checkbox whose row
 * id is collected for deletion. The public flags, the selected id set and the keyword are shared
 * with the inner adapter, which reads them on every bind. Mode changes, select-all and deletion
 * build or reattach the adapter, so rows are inflated and bound again under the new state. The
 * selection count is written to a label reached through SearchAtlanActivity.getInstance().
 */
package com.solronix.fineremocon.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.SearchAtlanActivity;
import com.solronix.finewifiremocon.database.HistoryProvider;

import java.util.HashSet;

public class HistoryListView extends ListView
{
    private Context                 mContext;

    /**
     * Chooses the row layout in newView and whether bindView shows checkboxes. It is read only
     * when rows are inflated or bound, so changing it needs a new adapter.
     */
    public boolean                  mbDeleteMode        = false;
    /**
     * When true, every checkbox is bound as checked regardless of _seltectedItemSet.
     */
    public boolean                  mbSelectAll         = false;
    private KeywordHistoryAdapter   _keywordListAdapter;
    /**
     * Holds the _id values, as strings, of the rows checked in delete mode; deleteItems passes
     * them to HistoryProvider.
     */
    private HashSet<String>         _seltectedItemSet   = new HashSet<String>();
    /**
     * Substring highlighted in red in normal mode; it is never null, because null input is stored
     * as an empty string.
     */
    private String                  _keyword            = "";
    
    /**
     * Constructor
     */
    public HistoryListView(Context context)
    {
        super(context);
        
        initView(context);
    }
    
    public HistoryListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        initView(context);
    }
    
    public HistoryListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        initView(context);
    }
    
    /**
     * Sets the select-all flag, shows the row count of cs (or 0) after the label text, and empties
     * the individual selection.
     */
    public void setCheckAll(boolean isAll, Cursor cs)
    {
        if (isAll)
        {
            mbSelectAll = true;
            SearchAtlanActivity.getInstance().mtvSelected.setText("선택 " + cs.getCount());
        } else
        {
            mbSelectAll = false;
            SearchAtlanActivity.getInstance().mtvSelected.setText("선택 " + "0");
        }
        
        _seltectedItemSet.clear();
        // Reattaching the same adapter makes the list bind its rows again, so the checkboxes
        // reflect the new flag.
        setAdapter(_keywordListAdapter);
    }
    
    /**
     * Initialize View
     */
    private void initView(Context context)
    {
        mContext = context;
    }

    public void changeCursor(String keyWord, Cursor keywordCS)
    {
        if(keyWord == null)
        {
            _keyword = "";
        }else
        {
        	_keyword = keyWord;
        }
        // The adapter is created only on the first call; later calls swap in the new cursor
        // through CursorAdapter.changeCursor, which also closes the old cursor.
        if(_keywordListAdapter == null)
        {
        	_keywordListAdapter = new KeywordHistoryAdapter(getContext(), keywordCS);
            setAdapter(_keywordListAdapter);
        }
        else
        {
        	_keywordListAdapter.changeCursor(keywordCS);
        }
    }
    
    /**
     * Leaving delete mode also clears select-all and the selection; in either mode the keyword
     * highlight is dropped.
     */
    public void setDeleteMode(boolean isMode, Cursor keywordCS)
    {
        if (isMode)
        {
            mbDeleteMode = true;
        } else
        {
            mbDeleteMode = false;
            mbSelectAll = false;
            _seltectedItemSet.clear();
        }
        _keyword = "";
        // A fresh adapter makes rows be inflated with the layout that matches mbDeleteMode,
        // instead of reusing views built for the previous mode.
        _keywordListAdapter = new KeywordHistoryAdapter(getContext(), keywordCS);
        setAdapter(_keywordListAdapter);
    }
    
    /**
     * Copies the selected ids into an array and clears the set before deleting, then rebinds the
     * list to cs with no highlight.
     */
    public void deleteItems(Cursor cs)
    {
        String[] strIds = new String[_seltectedItemSet.size()];
        _seltectedItemSet.toArray(strIds);
        _seltectedItemSet.clear();
        
        HistoryProvider.getInstance(mContext).deleteSearchHistroy(strIds);
        
        _keyword = "";
        _keywordListAdapter = new KeywordHistoryAdapter(getContext(), cs);
        setAdapter(_keywordListAdapter);
    }
    
    public class KeywordHistoryAdapter extends CursorAdapter
    {

		public KeywordHistoryAdapter(Context context, Cursor c)
    	{
			super(context, c);
		}
		
		public KeywordHistoryAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
		}

		/*
    	 * (non-Javadoc)
    	 * @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
    	 */
    	@Override
    	public View newView(Context context, Cursor cursor, ViewGroup parent)
    	{
    		View itemView = null;
    		
    		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (mbDeleteMode)
                itemView = vi.inflate(R.layout.search_key_history_delete_item, parent, false);
            else
                itemView = vi.inflate(R.layout.search_key_history_item, parent, false);
            
    		return itemView;
    	}
    	
		/**
		 * bindView runs for every visible row, reused ones included, so each branch below sets the
		 * text, the checkbox state and the listener afresh.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			//Keyword SETTING
            String strKeyword = cursor.getString(cursor.getColumnIndex("KEYWORD"));
            
            // Key Text
            if (mbDeleteMode)
            {
            	String strID = cursor.getString(cursor.getColumnIndex("_id"));
            	CheckBox ckItem = (CheckBox)view.findViewById(R.id.check_delete); 
            	ckItem.setText(strKeyword);
            	// The row's _id is kept on the checkbox, so the click handler knows which id to
            	// add or remove.
            	ckItem.setTag(strID);
                ckItem.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        CheckBox ckBox = (CheckBox)v;
                        
                        if (ckBox.isChecked())
                        {
                            // Checking adds the id and unchecking removes it; the label then shows
                            // the new set size.
                            if (!_seltectedItemSet.contains((String) ckBox.getTag()))
                                _seltectedItemSet.add((String) ckBox.getTag());
                            
                            SearchAtlanActivity.getInstance().mtvSelected.setText("선택 " + HistoryListView.this._seltectedItemSet.size());
                        } else
                        {
                            if (_seltectedItemSet.contains((String) ckBox.getTag()))
                                _seltectedItemSet.remove((String) ckBox.getTag());
                            
                            SearchAtlanActivity.getInstance().mtvSelected.setText("선택 " + HistoryListView.this._seltectedItemSet.size());
                        }
                    }
                });
                
                // Restores the checked state from the shared flags; a reused checkbox would
                // otherwise keep the previous row's state.
                if (mbSelectAll)
                {
                    ckItem.setChecked(true);
                } else
                {
                    if (_seltectedItemSet.contains(strID))
                    {
                        ckItem.setChecked(true);
                    } else
                    {
                        ckItem.setChecked(false);
                    }
                }
            } else
            {
                TextView tvKeyword = (TextView)view.findViewById(R.id.tv_keyword);
                // Example: "seoul station" with keyword "station" gives index 6, so "seoul " is
                // plain, "station" is red and the tail is empty. With an empty keyword, indexOf
                // returns 0, which gives an empty red part followed by the whole text.
                int nKeywordIndex = strKeyword.indexOf(_keyword);
                
                //  일치하는 Keyword
                if (nKeywordIndex >= 0)
                {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(strKeyword.substring(0, nKeywordIndex));
                    SpannableStringBuilder keywordText = new SpannableStringBuilder(_keyword);
                    keywordText.setSpan(new ForegroundColorSpan(Color.RED), 0, _keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableStringBuilder end = new SpannableStringBuilder(strKeyword.substring(nKeywordIndex + _keyword.length(), strKeyword.length()));
                    ssb.append(keywordText);
                    ssb.append(end);
                    tvKeyword.setText(ssb);
                }else
                {
                    tvKeyword.setText(strKeyword);
                }
            }
		}
    }
}

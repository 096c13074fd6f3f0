/*
 * Shows a searchable list of FAQ articles, one row per article with its title, and opens the
 * answer screen when a row is tapped. The Filter searches the list given at construction,
 * case-insensitively, in both title and details. publishResults then swaps which list the adapter
 * displays and refreshes the view. The displayed list and the full list start as the same object,
 * and a blank query points the displayed list back at it.
 */
package com.normebex.mytime.sdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.normebex.mytime.mobile.model.Article;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.activities.FAQAnswerActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FaqAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "FaqAdapter";

    private Context context;
    private List<Article> messageList;
    /**
     * Source for every search, so widening a query can bring back articles that an earlier,
     * narrower query dropped.
     */
    private List<Article> nonFilteredMessageList;

    private Filter filter;

    public FaqAdapter(Context context, List<Article> messageList) {
        this.context = context;
        this.messageList = messageList;
        this.nonFilteredMessageList = messageList;
        this.filter = new Filter(){

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A blank query returns to the full list instead of using results, because
                // performFiltering hands back an empty list in that case.
                if (StringUtils.isBlank(constraint.toString())) {
                    FaqAdapter.this.messageList = nonFilteredMessageList;
                } else {
                    FaqAdapter.this.messageList = (List<Article>) results.values;
                }
                // Makes the ListView ask getCount and getView again against the newly chosen list.
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (!StringUtils.isBlank(constraint.toString())) {
                    List<Article> filterList = new ArrayList<Article>();
                    for (int i = 0; i < nonFilteredMessageList.size(); i++) {
                        Article article = nonFilteredMessageList.get(i);
                        // Both sides are upper-cased, so the query "pay" matches the title
                        // "Payroll Help" because "PAYROLL HELP" contains "PAY".
                        if ( article.getTitle().toUpperCase()
                                .contains(constraint.toString().toUpperCase()) || article.getDetails().toUpperCase()
                                .contains(constraint.toString().toUpperCase())) {
                            filterList.add(article);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;

                } else {
                    // This empty result is never shown, since publishResults ignores results for a
                    // blank query.
                    results.count = 0;
                    results.values = new ArrayList<Article>();
                }
                return results;
            }

        };
        
    }

    @Override
    public int getCount() {
        // Counts the current list, which is the filtered one while a query is active.
        return messageList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Held final so that this row's click listener opens this article; a recycled row gets a
        // new listener on each bind.
        final Article article = messageList.get(position);
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.faq_row, parent, false);
        }

        convertView.setTag(article);

        TextView titleView = (TextView) convertView.findViewById(R.id.row_title);
        titleView.setText(article.getTitle());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent FaqAnswerActivityIntent = new Intent(context, FAQAnswerActivity.class);
                // The Article object itself goes into the Intent, which compiles only because
                // Article is Serializable or Parcelable.
                FaqAnswerActivityIntent.putExtra("FAQ_INTENT_PAYLOAD", article);
                context.startActivity(FaqAnswerActivityIntent);
            }
        });

        convertView.setClickable(true);

        return convertView;
    }

    /**
     * Hands out the same Filter instance on every call.
     */
    public Filter getFilter() {
        return filter;
    }

}

/*
 * Backs a searchable list of FAQ documents, drawing one faq_row per entry and routing taps
 * according to the knowledge-base type. It holds the full list given at construction alongside the
 * list currently shown. Its Filter builds a new list of matches from the full list, and
 * publishResults swaps that list in before notifying the view. setKbType must be called before
 * rows are drawn, because getView and the click handler both call equals on kbType.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.normebex.mytime.mobile.model.Article;
import com.normebex.mytime.mobile.model.FAQDocument;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.activities.FAQActivity;
import com.normebex.mytime.sdk.activities.FAQAnswerActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FaqDocumentAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "FaqDocumentAdapter";

    private Context context;
    /**
     * Rows currently shown; this is the same list as the full one until a non-blank filter result
     * replaces it.
     */
    private List<FAQDocument> messageList;
    /**
     * Every filter pass searches this list, so narrowing a query never works on results that were
     * already filtered.
     */
    private List<FAQDocument> nonFilteredMessageList;
    /**
     * Compared with the exact string "large": that value shows the category icon and makes taps
     * open a nested FAQ list, while any other value opens the answer screen.
     */
    private String kbType;

    private Filter filter;

    public FaqDocumentAdapter(Context context, List<FAQDocument> messageList) {
        this.context = context;
        this.messageList = messageList;
        this.nonFilteredMessageList = messageList;

        this.filter = new Filter(){
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A blank query yields an empty result here, but publishResults shows the full
                // list instead, so clearing the search restores every document.
                if (!StringUtils.isBlank(constraint.toString())) {
                    List<FAQDocument> filterList = new ArrayList<FAQDocument>();
                    for (int i = 0; i < nonFilteredMessageList.size(); i++) {
                        FAQDocument document = nonFilteredMessageList.get(i);
                        // Matching is a case-insensitive substring test on title or details; a
                        // document without a title never matches, and one without details is
                        // tested on its title alone, so "pay" matches the title "Payroll help"
                        // because "PAYROLL HELP" contains "PAY".
                        if (document.getTitle() != null && document.getDetails() != null) {
                            if (document.getTitle().toUpperCase()
                                    .contains(constraint.toString().toUpperCase()) || document.getDetails().toUpperCase()
                                    .contains(constraint.toString().toUpperCase())) {
                                filterList.add(document);
                            }
                        } else if (document.getTitle() != null) {
                            if (document.getTitle().toUpperCase()
                                    .contains(constraint.toString().toUpperCase())) {
                                filterList.add(document);
                            }
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = 0;
                    results.values = new ArrayList<FAQDocument>();
                }
                return results;
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Tests the constraint rather than results.count, so a non-blank query with no
                // matches shows an empty list instead of every document.
                if (StringUtils.isBlank(constraint.toString())) {
                    FaqDocumentAdapter.this.messageList = nonFilteredMessageList;
                } else {
                    FaqDocumentAdapter.this.messageList = (List<FAQDocument>) results.values;
                }
                notifyDataSetChanged();

            }
        };
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    public Object getItem(int position) {
        return messageList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FAQDocument document = messageList.get(position);
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.faq_row, parent, false);
        }
        // The tag, icon visibility, title and listener are all set again on each call, so a
        // recycled row keeps nothing from its previous document.
        convertView.setTag(document);

        ImageView categoryImageView = (ImageView) convertView.findViewById(R.id.image_category);
        if(this.getKbType().equals("large")){
        	categoryImageView.setVisibility(View.VISIBLE);
        }else{
        	categoryImageView.setVisibility(View.GONE);
        }
        
        TextView  titleView = (TextView) convertView.findViewById(R.id.row_title);
        titleView.setText(document.getTitle());

        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The nested activity is told it is a small knowledge base, and the document guid
				// is passed as its label only when it is non-empty.
				if(getKbType().equals("large")){
					Intent launchFaqs = new Intent(context, FAQActivity.class);	
					launchFaqs.putExtra("mytime_kb_type", "small");
					// Launch new activity for small kb
					if(document.getFAQDocumentGuid() != null && !document.getFAQDocumentGuid().isEmpty()){
						launchFaqs.putExtra("KB_LABEL_ID", document.getFAQDocumentGuid());
					}
					context.startActivity(launchFaqs);
				}else{
					// Launch Faq answer activity for small kb
					Article article = new Article();  
									  article.setArticleGuid(document.getFAQDocumentGuid());
									  article.setDetails(document.getDetails());
									  article.setSummary(document.getSummary());
									  article.setTitle(document.getTitle());
									  article.setUserRating(document.getUserRating());
												
					Intent faqAnswerActivityIntent = new Intent(context, FAQAnswerActivity.class);
					faqAnswerActivityIntent.putExtra("FAQ_INTENT_PAYLOAD", article);
					context.startActivity(faqAnswerActivityIntent);
				}
			}
		});

        convertView.setClickable(true);

        return convertView;
    }

    @Override
	public Filter getFilter() {
		return filter;
	}

	public String getKbType() {
		return kbType;
	}

	public void setKbType(String kbType) {
		this.kbType = kbType;
	}
	
	
}

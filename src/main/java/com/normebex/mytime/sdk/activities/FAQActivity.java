/*
 * Shows knowledge-base content in one ListView, and the intent extras decide what gets loaded.
 * Each branch starts a background task whose listener builds an adapter and installs it through
 * showAdapter. The search field filters whichever adapter is currently installed. Typing before
 * the first result arrives does nothing, because the adapter is still null then.
 */
package com.normebex.mytime.sdk.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;

import com.normebex.mytime.mobile.model.Article;
import com.normebex.mytime.mobile.model.FAQDocument;
import com.normebex.mytime.mobile.model.Label;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.adapter.FaqAdapter;
import com.normebex.mytime.sdk.adapter.FaqDocumentAdapter;
import com.normebex.mytime.sdk.task.RetrieveAllFaqsDocumentTask;
import com.normebex.mytime.sdk.task.RetrieveAllFaqsLargeTask;
import com.normebex.mytime.sdk.task.RetrieveAllFaqsTask;
import com.normebex.mytime.sdk.task.SearchArticlesTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The knowledge base: the search results of FAQ_INTENT_SEARCH_REFERENCE, the labels ("large"),
 * the articles of a label or of the whole base ("small"), or all articles; the search field filters the list.
 */
public class FAQActivity extends MyTimeActivity {

	private ListView listView;
	/**
	 * The field is null until a task's result arrives, and it is always set through showAdapter so
	 * that the filter and the ListView use the same adapter.
	 */
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faq);
		setHeaderTitle(getString(R.string.mytime_faq_label));
		setLeftButtonVisibility(View.INVISIBLE);
		setRightButtonVisibility(View.INVISIBLE);

		listView = (ListView) findViewById(R.id.listView);
		((EditText) findViewById(R.id.faq_search_field)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing before any result arrives does nothing, and no filter is reapplied once
				// the adapter comes in. The cast requires every adapter installed here to
				// implement Filterable.
				if (adapter != null) {
					((Filterable) adapter).getFilter().filter(s);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Both extras may be null; a null labelId is passed on as it is to the "small" task.
		String kbType = getIntent().getStringExtra("mytime_kb_type");
		final String labelId = getIntent().getStringExtra("KB_LABEL_ID");
		// A search reference takes priority over kbType; when kbType is neither "large" nor
		// "small", including null, every article is loaded.
		if (getIntent().hasExtra("FAQ_INTENT_SEARCH_REFERENCE")) {
			new SearchArticlesTask(this).setSearchArticlesTaskListener(new SearchArticlesTask.SearchArticlesTaskListener() {
				@Override
				public void handleEvent(Article[] articles) {
					showArticles(articles);
				}
			}).execute(getIntent().getStringExtra("FAQ_INTENT_SEARCH_REFERENCE"));
		} else if ("large".equals(kbType)) {
			new RetrieveAllFaqsLargeTask(this).setRetrieveAllFaqsLargeTaskListener(new RetrieveAllFaqsLargeTask.RetrieveAllFaqsLargeTaskListener() {
				@Override
				public void handleEvent(Label[] labels) {
					List<FAQDocument> documents = new ArrayList<FAQDocument>();
					// Each label is turned into an FAQDocument flagged as a label, with the label
					// guid stored as the article guid. For example, two labels give two documents
					// marked as labels. A null array gives an empty list.
					for (int i = 0; labels != null && i < labels.length; i++) {
						FAQDocument document = new FAQDocument();
						document.setArticleGuid(labels[i].getLabelGuid());
						document.setTitle(labels[i].getLabelText());
						document.setLabel(true);
						documents.add(document);
					}
					showDocuments(documents, "large");
				}
			}).execute();
		} else if ("small".equals(kbType)) {
			new RetrieveAllFaqsDocumentTask(this, false, labelId).setRetrieveAllFaqsDocumentTaskListener(new RetrieveAllFaqsDocumentTask.RetrieveAllFaqsDocumentTaskListener() {
				@Override
				public void handleEvent(FAQDocument[] faqDocuments) {
					// A null result becomes an empty list. Arrays.asList gives a fixed-size view,
					// so the adapter must not add or remove items from it.
					showDocuments(faqDocuments == null ? new ArrayList<FAQDocument>() : Arrays.asList(faqDocuments), "small");
				}
			}).execute();
		} else {
			new RetrieveAllFaqsTask(this).setRetrieveAllFaqsTaskListener(new RetrieveAllFaqsTask.RetrieveAllFaqsTaskListener() {
				@Override
				public void handleEvent(Article[] articles) {
					showArticles(articles);
				}
			}).execute();
		}
	}

	private void showArticles(Article[] articles) {
		// A null result shows an empty list instead of leaving the old adapter in place.
		showAdapter(new FaqAdapter(this, articles == null ? new ArrayList<Article>() : Arrays.asList(articles)));
	}

	private void showDocuments(List<FAQDocument> documents, String kbType) {
		FaqDocumentAdapter documentAdapter = new FaqDocumentAdapter(this, documents);
		documentAdapter.setKbType(kbType);
		showAdapter(documentAdapter);
	}

	/**
	 * The field is set before the ListView's adapter, so the filter listener and the view use the
	 * same adapter.
	 */
	private void showAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

}

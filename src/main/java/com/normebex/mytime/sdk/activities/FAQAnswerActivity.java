/*
 * Shows one knowledge base article in the faq_answer layout, under a header titled with the FAQ
 * label and with both header buttons hidden. An Article passed as a serializable extra is shown at
 * once. Otherwise RetrieveArticleTask fetches the article by id, and its listener fills the same
 * two text views through showArticle.
 */
package com.normebex.mytime.sdk.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.normebex.mytime.mobile.model.Article;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.task.RetrieveArticleTask;

/**
 * One knowledge base article: the Article under FAQ_INTENT_PAYLOAD, or the one whose id is FAQ_INTENT_FAQ_ID.
 */
public class FAQAnswerActivity extends MyTimeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faq_answer);
		setHeaderTitle(getString(R.string.mytime_faq_label));
		setLeftButtonVisibility(View.INVISIBLE);
		setRightButtonVisibility(View.INVISIBLE);

		// When both extras are present the payload wins, and the id extra is read only when the
		// payload is absent.
		if (getIntent().hasExtra("FAQ_INTENT_PAYLOAD")) {
			showArticle((Article) getIntent().getSerializableExtra("FAQ_INTENT_PAYLOAD"));
		} else {
			new RetrieveArticleTask(this).setRetrieveArticleTaskListener(new RetrieveArticleTask.RetrieveArticleTaskListener() {
				@Override
				public void handleEvent(Article article) {
					// A null article leaves the title and details as the layout set them.
					if (article != null) {
						showArticle(article);
					}
				}
			}).execute(getIntent().getStringExtra("FAQ_INTENT_FAQ_ID"));
		}
	}

	private void showArticle(Article article) {
		((TextView) findViewById(R.id.faq_answer_title)).setText(article.getTitle());
		((TextView) findViewById(R.id.faq_answer_details)).setText(article.getDetails());
	}

}

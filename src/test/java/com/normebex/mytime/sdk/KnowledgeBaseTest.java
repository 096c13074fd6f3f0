/*
 * Checks the knowledge-base screens. A search run by showKnowledgeBase opens the answer directly
 * on one hit, or the FAQ list on several. An article guid opens its answer, and browsing goes from
 * labels to articles to an answer. The last test drives the two list adapters' filters on their
 * own, without a screen. Every test starts with a subscriber logged in by the @Before method.
 */
package com.normebex.mytime.sdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.normebex.bg.activities.LoginActivity;
import com.normebex.mytime.mobile.model.Article;
import com.normebex.mytime.mobile.model.FAQDocument;
import com.normebex.mytime.sdk.activities.FAQActivity;
import com.normebex.mytime.sdk.activities.FAQAnswerActivity;
import com.normebex.mytime.sdk.adapter.FaqAdapter;
import com.normebex.mytime.sdk.adapter.FaqDocumentAdapter;
import com.normebex.mytime.sdk.service.MyTimeSDKService;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class KnowledgeBaseTest extends ListScreenTest {

    @Before
    public void login() {
        assertTrue(loginSubscriber(LoginActivity.class));
    }

    /**
     * The answer's title is the one field the tests use to tell which article opened.
     */
    private static String answerTitle(Activity answer) {
        return ((TextView) answer.findViewById(R.id.faq_answer_title)).getText().toString();
    }

    @Test
    public void searchWithOneHitOpensTheAnswer() throws Exception {
        MyTimeSDKService.getInstance().showKnowledgeBase(host(), map("CSMT_KB_SEARCH_REFERENCE", "vacation stop"));
        // Running the looper lets the search's result start the next screen before next() is read.
        idle();
        assertEquals("Vacation stops", answerTitle(open(next())));
    }

    @Test
    public void searchWithSeveralHitsOpensTheList() throws Exception {
        MyTimeSDKService.getInstance().showKnowledgeBase(host(), map("CSMT_KB_SEARCH_REFERENCE", "paper"));
        idle();
        FAQActivity faqs = open(next());
        assertEquals(2, rows(faqs.findViewById(R.id.listView)));
    }

    @Test
    public void articleByGuidIsFetched() throws Exception {
        MyTimeSDKService.getInstance().showKnowledgeBaseArticleByGuid(host(), map("CSMT_KB_ARTICLE_ID", "art-card"));
        FAQAnswerActivity answer = open(next());
        assertEquals("Changing the card for automatic renewal", answerTitle(answer));
    }

    @Test
    public void browseLabelsThenArticlesFilterAndOpen() throws Exception {
        // FAQActivity opened with kb type "large" and no search shows the label list: three
        // labels, the first of which leads to three articles.
        FAQActivity labels = open(new Intent(host(), FAQActivity.class).putExtra("mytime_kb_type", "large"));
        assertEquals(3, rows(labels.findViewById(R.id.listView)));
        row(labels.findViewById(R.id.listView), 0).performClick();
        FAQActivity articles = open(next());
        assertEquals(3, rows(articles.findViewById(R.id.listView)));
        ((EditText) articles.findViewById(R.id.faq_search_field)).setText("VACATION");
        idle();
        assertEquals(1, rows(articles.findViewById(R.id.listView)));
        // row builds the view through the list's adapter, and clicking that view opens the article
        // it shows.
        row(articles.findViewById(R.id.listView), 0).performClick();
        assertEquals("Vacation stops", answerTitle(open(next())));
    }

    @Test
    public void filtersMatchTitleOrDetailsAndBlankShowsAll() {
        Article a = new Article(), b = new Article();
        a.setTitle("Vacation stops");
        a.setDetails("Pause delivery");
        b.setTitle("Reading online");
        b.setDetails("Digital access");
        FaqAdapter articles = new FaqAdapter(host(), Arrays.asList(a, b));
        // "digital" matches only b, and only through its details "Digital access", so a match on
        // details counts as well as one on the title.
        articles.getFilter().filter("digital");
        idle();
        assertEquals(1, articles.getCount());
        // A filter of one space counts as blank and brings both articles back.
        articles.getFilter().filter(" ");
        idle();
        assertEquals(2, articles.getCount());
        FAQDocument label = new FAQDocument();
        label.setTitle("Delivery");
        FaqDocumentAdapter documents = new FaqDocumentAdapter(host(), Arrays.asList(label));
        // The label adapter matches "deliv" against the title "Delivery" in the same case-blind
        // way.
        documents.getFilter().filter("deliv");
        idle();
        assertEquals(1, documents.getCount());
    }
}

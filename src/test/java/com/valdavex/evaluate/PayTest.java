/*
 * Robolectric tests of the student's pay flow, in which PayForAritistAcitivity loads a page from
 * the local backend server and the tests fetch that page, answer the back dialog and call the
 * page's JavaScript bridge. Each test logs in as student1 and then fills the shared PayIdsModel
 * through ask(); the pay screen builds its URL query from those ids. Results are read from the
 * server's review records and from ids(), which loads a review list by source type. Only
 * WorksApi.markPaid moves an order from the unpaid list to the unevaluated one.
 */
package com.valdavex.evaluate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.enums.EvaluateSourceType;
import com.valdavex.home.MainActivity;
import com.valdavex.module.evaluate.PayForAritistAcitivity;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.module.evaluate.models.PayIdsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import backendstub.WorksApi;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.evaluate.EvaluateScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The pay page of the billing stand-in (always unpaid); back asks "paid / cancel"; the page's JS bridge. Only markPaid pays. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void payPageShowsTheUnpaidOrderAndBackAsksPaidOrCancel() throws Exception {
        login("student1", "123456");
        WorksApi.Work work = work("Landscape in Colour");
        ask(work, "teacher1");

        // the page is the stand-in's user/app-callback, reached through custom_ip_address
        Activity pay = start(PayForAritistAcitivity.class, new Intent());
        // The WebView's shadow keeps the last URL it was asked to load, so scheme, host, path and
        // query can be checked separately.
        Uri url = Uri.parse(shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl());
        // The query is left out of this comparison, so only the endpoint on the local server's
        // port is checked here.
        assertEquals("https://127.0.0.1:" + server().port() + "/user/app-callback", url.getScheme() + "://" + url.getEncodedAuthority() + url.getPath());
        // Both query values are joined with "|" so that one assertion shows which of wid and tid
        // is wrong.
        assertEquals(work.id + "|" + server().user("teacher1").id, url.getQueryParameter("wid") + "|" + url.getQueryParameter("tid"));
        String page = fetch(url);
        // The order is the first review with paid false, and it is looked up only after the page
        // has been fetched.
        WorksApi.Review order = server().works.reviews.stream().filter(r -> !r.paid).findFirst().get();
        assertEquals(work.id, order.workId);
        assertTrue(page, page.contains(order.orderNum) && page.contains("unpaid"));

        // back asks; "cancel" leaves the page
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back is sent as a down event followed by an up event, and the dialog is checked after
        // the up.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        assertEquals(pay.getString(R.string.please_choice), ((TextView) choice.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(pay.getString(R.string.cancel_to_pay), ((TextView) choice.findViewById(R.id.tv_cancel)).getText().toString());
        choice.findViewById(R.id.tv_cancel).performClick();
        assertTrue(pay.isFinishing());

        // "paid" goes home; the order (the same one, shown again) stays unpaid until it really is paid
        Activity again = start(PayForAritistAcitivity.class, new Intent());
        fetch(Uri.parse(shadowOf((WebView) again.findViewById(R.id.webview)).getLastLoadedUrl()));
        // The title bar's back icon opens the same choice dialog as the back key, and tv_confirm
        // is its "paid" answer.
        again.findViewById(R.id.iv_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Both flags are OR-ed, so the intent must carry exactly CLEAR_TOP and SINGLE_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next(again, MainActivity.class).getFlags());
        assertTrue(again.isFinishing());
        // Going home clears wid from the shared pay ids, so a later ask() has to fill them again.
        assertNull(global().getPayIdsModel().wid);
        // Answering "paid" in the app leaves the server untouched, so the same review is still the
        // only unpaid entry.
        assertEquals(List.of(order.id), ids(EvaluateSourceType.STU_UN_PAY));
        // Paying on the server by order number moves the review from STU_UN_PAY to
        // STU_UN_EVALUATE.
        server().works.markPaid(order.orderNum);
        assertTrue(ids(EvaluateSourceType.STU_UN_PAY).isEmpty());
        assertTrue(ids(EvaluateSourceType.STU_UN_EVALUATE).contains(order.id));
    }

    /** An unpaid order's detail (source 3) opens user/go-pay; the page reports a payment through the bridge. */
    @Test
    public void unpaidOrderOpensGoPayAndTheBridgeReportsPayment() throws Exception {
        login("student1", "123456");
        ask(work("Still Life Sketch"), "teacher1");
        Activity first = start(PayForAritistAcitivity.class, new Intent());
        fetch(Uri.parse(shadowOf((WebView) first.findViewById(R.id.webview)).getLastLoadedUrl()));
        EvaluateModel unpaid = load(EvaluateSourceType.STU_UN_PAY).get(0);

        Activity detail = open(unpaid, EvaluateSourceType.STU_UN_PAY);
        assertEquals(detail.getString(R.string.pay_for_evaluate), text(detail, R.id.tv_ask_for_comment));
        assertEquals(View.GONE, detail.findViewById(R.id.iv_share).getVisibility());
        detail.findViewById(R.id.tv_ask_for_comment).performClick();
        Activity pay = follow(detail, PayForAritistAcitivity.class);
        WebView web = pay.findViewById(R.id.webview);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // rid must equal the order's reviewId and not the work id.
        assertEquals("/user/go-pay|" + unpaid.reviewId, url.getPath() + "|" + url.getQueryParameter("rid"));
        assertTrue(fetch(url).contains(unpaid.order_num));
        assertEquals(1, server().works.reviews.stream().filter(r -> !r.paid).count());

        // the page can call the bridge's two methods: isApp answers 1, paySuccess goes home
        Object bridge = shadowOf(web).getJavascriptInterface("operation");
        // A TreeMap keeps the method names sorted, so the key set prints in a fixed order for the
        // string comparison below.
        Map<String, Method> callable = new TreeMap<>();
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                callable.put(m.getName(), m);
            }
        }
        // Only methods annotated with @JavascriptInterface are collected, so exactly these two may
        // be annotated.
        assertEquals("[isApp, paySuccess]", callable.keySet().toString());
        assertEquals(1, callable.get("isApp").invoke(bridge));
        callable.get("paySuccess").invoke(bridge);
        next(pay, MainActivity.class);
        assertTrue(pay.isFinishing());
        assertNull(global().getPayIdsModel().rid);
        // A paySuccess report from the page clears rid but does not mark the review paid on the
        // server.
        assertFalse(server().works.review(unpaid.reviewId).paid);
    }

    /** The pay ids as the asking screens leave them: the student, the teacher, the work. */
    private static void ask(WorksApi.Work work, String teacher) {
        // Writes into the shared Global pay ids; uid is always student1's id, whichever account is
        // logged in.
        PayIdsModel ids = global().getPayIdsModel();
        ids.uid = server().user("student1").id;
        ids.tid = server().user(teacher).id;
        ids.wid = work.id;
    }

    /**
     * Returns the review ids in the loaded list's order, so a one-element result can be compared
     * with List.of.
     */
    private static List<String> ids(EvaluateSourceType type) {
        return load(type).stream().map(m -> m.reviewId).toList();
    }
}

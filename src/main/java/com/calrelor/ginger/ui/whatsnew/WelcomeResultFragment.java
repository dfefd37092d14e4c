/*
 * Shows a result for the nickname passed from the welcome screen and lets the user share it.
 * onCreate builds ten ResultPage entries keyed 1 to 10 from string and drawable resources.
 * pickResultPage maps the nickname's MD5 to one of those keys, so a given nickname lands on the
 * same page each time. showPage fills the name, five word fields and header frames from that page.
 * The share button posts the nickname plus the page's tip and then moves on to StubActivity, and
 * onActivityResult forwards sign-in results to the share service's SSO handler.
 */
package com.calrelor.ginger.ui.whatsnew;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.StubActivity;
import com.calrelor.ginger.ui.base.FrameImageView;
import com.calrelor.ginger.ui.base.ShareHelper;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class WelcomeResultFragment extends ActionBarFragment {
    private static final String TAG = "Ginger.WelcomeResultFragment";

    private FrameImageView headerView;
    private FrameImageView nextButton;
    private TextView regTipsText;
    private TextView nicknameText;
    private TextView tipText1;
    private TextView tipText2;
    private TextView tipText3;
    private TextView tipText4;
    private TextView tipText5;

    /**
     * pickResultPage replaces an empty value with "Hello~", and that replacement is what showPage
     * displays.
     */
    private String nickname;
    private ShareHelper shareHelper;

    /**
     * Filled once in onCreate with keys 1 to 10, the range pickResultPage produces.
     */
    private Map<Integer, ResultPage> pages = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nickname = getActivity().getIntent().getStringExtra(WelcomeIntentKeys.EXTRA_NICKNAME);

        shareHelper = new ShareHelper(getActivity());

        // Each do-while(false) block runs once and only scopes its local pg; the ten blocks differ
        // only in resource ids and key.
        do {
            ResultPage pg = new ResultPage();
            pg.tip = getString(R.string.welcome_tips_1);
            // Words are split on single spaces, and showPage reads indexes 0 to 4, so each tip
            // string needs at least five space-separated parts.
            pg.words = getString(R.string.welcome_tips_1).split(" ");
            pg.images = new Integer[]{R.drawable.result01_1, R.drawable.result01_2};
            pages.put(1, pg);
        } while(false);

        do {
            ResultPage pg = new ResultPage();
            pg.tip = getString(R.string.welcome_tips_2);
            pg.words = getString(R.string.welcome_tips_2).split(" ");
            pg.images = new Integer[]{R.drawable.result02_1, R.drawable.result02_2};
            pages.put(2, pg);
        } while(false);

        do {
            ResultPage pg = new ResultPage();
            pg.tip = getString(R.string.welcome_tips_3);
            pg.words = getString(R.string.welcome_tips_3).split(" ");
            pg.images = new Integer[]{R.drawable.result03_1, R.drawable.result03_2};
            pages.put(3, pg);
        } while(false);

        do {
            ResultPage pg = new ResultPage();
            pg.tip = getString(R.string.welcome_tips_4);
            pg.words = getString(R.string.welcome_tips_4).split(" ");
            pg.images = new Integer[]{R.drawable.result04_1, R.drawable.result04_2};
            pages.put(4, pg);
        } while(false);

        do {
            ResultPage pg = new ResultPage();
            pg.tip = getString(R.string.welcome_tips_5);
            pg.words = getString(R.string.welcome_tips_5).split(" ");
            pg.images = new Integer[]{R.drawable.result05_1, R.drawable.result05_2};
            pages.put(5, pg);
        } while(false);

        do {
            ResultPage pg = new ResultPage();
            pg.tip = getString(R.string.welcome_tips_6);
            pg.words = getString(R.string.welcome_tips_6).split(" ");
            pg.images = new Integer[]{R.drawable.result06_1, R.drawable.result06_2};
            pages.put(6, pg);
        } while(false);

        do {
            ResultPage pg = new ResultPage();
            pg.tip = getString(R.string.welcome_tips_7);
            pg.words = getString(R.string.welcome_tips_7).split(" ");
            pg.images = new Integer[]{R.drawable.result07_1, R.drawable.result07_2};
            pages.put(7, pg);
        } while(false);

        do {
            ResultPage pg = new ResultPage();
            pg.tip = getString(R.string.welcome_tips_8);
            pg.words = getString(R.string.welcome_tips_8).split(" ");
            pg.images = new Integer[]{R.drawable.result08_1, R.drawable.result08_2};
            pages.put(8, pg);
        } while(false);

        do {
            ResultPage pg = new ResultPage();
            pg.tip = getString(R.string.welcome_tips_9);
            pg.words = getString(R.string.welcome_tips_9).split(" ");
            pg.images = new Integer[]{R.drawable.result09_1, R.drawable.result09_2};
            pages.put(9, pg);
        } while(false);

        do {
            ResultPage pg = new ResultPage();
            pg.tip = getString(R.string.welcome_tips_10);
            pg.words = getString(R.string.welcome_tips_10).split(" ");
            pg.images = new Integer[]{R.drawable.result10_1, R.drawable.result10_2};
            pages.put(10, pg);
        } while(false);

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.whatsnew_welcome_result_ui, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerView = (FrameImageView)view.findViewById(R.id.header_iv);
        nicknameText = (TextView)view.findViewById(R.id.text_1);
        tipText1 = (TextView)view.findViewById(R.id.text_2);
        tipText2 = (TextView)view.findViewById(R.id.text_3);
        tipText3 = (TextView)view.findViewById(R.id.text_4);
        tipText4 = (TextView)view.findViewById(R.id.text_5);
        tipText5 = (TextView)view.findViewById(R.id.text_6);
        nextButton = (FrameImageView)view.findViewById(R.id.next_btn);
        regTipsText = (TextView)view.findViewById(R.id.reg_tips_tv);
        nextButton.setResIds(new Integer[]{R.drawable.result_share_1, R.drawable.result_share_2});
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultPage pg = pickResultPage();
                // The shared text joins the nickname with the tip stripped of all spaces, so "Ann"
                // and "a b c" give "Annabc".
                shareHelper.shareWebPage(getActivity(), nickname + pg.tip.replace(" ", ""), " ", "http://fm.chatapp.example/gaoneng.html", new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {
                        LogUtils.verbose(TAG, "on start!!");
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int result, SocializeEntity socializeEntity) {
                        LogUtils.info(TAG, "onComplete:: code %d", result);
                        // Any completion moves on to StubActivity and closes this screen, whatever
                        // the result code, and the analytics event is sent regardless.
                        StubActivity.launch(getActivity());
                        getActivity().finish();
                        MobclickAgent.onEvent(getActivity(), "ShareToQzoneSuccess");
                    }
                });
            }
        });

        // setFlags replaces all paint flags with underline alone, so anti-aliasing is turned back
        // on in the next line.
        regTipsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        regTipsText.getPaint().setAntiAlias(true);
        regTipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the share also goes to StubActivity and finishes this screen.
                StubActivity.launch(getActivity());
                getActivity().finish();
            }
        });

        showPage();
    }

    // picks one of the ten result pages from the hash of the nickname
    private ResultPage pickResultPage() {
        if (TextUtils.isEmpty(nickname))
            nickname = "Hello~";
        // getBytes uses the platform default charset, so for non-ASCII names the hash depends on
        // that encoding.
        String md5 = GeneralUtils.md5Hex(nickname.getBytes());
        md5 = md5.substring(0, 6);
        // Six hex digits give 0 to 16777215, which fits an int; mod 10 plus 1 yields 1 to 10, so
        // "00000f" (15) picks page 6.
        int id = Integer.parseInt(md5, 16) % 10 + 1;
        return pages.get(id);
    }

    private void showPage() {
        ResultPage pg = pickResultPage();
        // The nickname is set after pickResultPage, so an empty one shows as "Hello~".
        nicknameText.setText(nickname);
        tipText1.setText(pg.words[0]);
        tipText2.setText(pg.words[1]);
        tipText3.setText(pg.words[2]);
        tipText4.setText(pg.words[3]);
        tipText5.setText(pg.words[4]);
        // The header cycles through the page's two drawables as its frames.
        headerView.setResIds(pg.images);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sign-in started by sharing returns its result here; the handler registered for the
        // request code, if any, completes authorization.
        UMSsoHandler ssoHandler = shareHelper.getShareService().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * tip is the full sentence used for sharing, words are its parts for the five text fields, and
     * images are the header frames.
     */
    private static final class ResultPage {
        public String tip;
        public String[] words;
        public Integer[] images;
    }
}

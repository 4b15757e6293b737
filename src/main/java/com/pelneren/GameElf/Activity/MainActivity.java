/*
 * Runs the main screen: a five-page ViewPager under a tab strip, a cursor image that slides
 * beneath the tabs, a bottom middle button whose icon, title and action come from the current
 * page's fragment, and overlay fragments (game info, settings, single tribe, random pick, category
 * menu) added on top of the pager. Startup waits until ClientManager reports CLIENT_INIT_END, then
 * a MSG_INIT_FINISH message handled in process builds the pages, logs in, starts downloads and
 * starts GameElfService. Notification intents arrive through onNewIntent, onResume, onRestart and
 * the broadcast receiver, and all of them pass through reciveNotify. The back key first goes to a
 * stack of OnBackKeyDownListener entries registered by overlays, then to a press-twice-to-exit
 * rule.
 */
package com.pelneren.GameElf.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.GameElf.ActionLog.ActionLog;
import com.pelneren.GameElf.Base.BaseActivity;
import com.pelneren.GameElf.Base.BaseFragment;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Data.Consts;
import com.pelneren.GameElf.Data.ResponseData;
import com.pelneren.GameElf.Data.TribeBean;
import com.pelneren.GameElf.Fragment.CategoryFragment;
import com.pelneren.GameElf.Fragment.DownloadFragment;
import com.pelneren.GameElf.Fragment.GameCardFragment;
import com.pelneren.GameElf.Fragment.GameInfoFragment;
import com.pelneren.GameElf.Fragment.MyGameFragment;
import com.pelneren.GameElf.Fragment.OnBackKeyDownListener;
import com.pelneren.GameElf.Fragment.OnSelectCategoryListener;
import com.pelneren.GameElf.Fragment.PagerMidButtonListener;
import com.pelneren.GameElf.Fragment.PushGameFragment;
import com.pelneren.GameElf.Fragment.RandomSelectGameFragment;
import com.pelneren.GameElf.Fragment.RankingGameFragment;
import com.pelneren.GameElf.Fragment.SettingFragment;
import com.pelneren.GameElf.Fragment.TribeFragment;
import com.pelneren.GameElf.Fragment.TribeSingleFragment;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.DownloadManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.Message.BroadReceiver;
import com.pelneren.GameElf.Message.BroadReceiverInterface;
import com.pelneren.GameElf.Message.MessageProcessor;
import com.pelneren.GameElf.Message.TaskHandler;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.Service.GameElfService;
import com.pelneren.GameElf.View.LoadingView;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.GameElf.util.MyToast;
import com.pelneren.GameElf.util.SensorManagerHelper;
import com.pelneren.util.PhoneHelper;
import com.umeng.socialize.controller.UMSsoHandler;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 活动
 * 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MessageProcessor,
        OnSelectCategoryListener, BroadReceiverInterface {
    private final String TAG = "MainActivity";
    /**
     * Message codes dispatched by the switch in process. That switch also handles
     * TaskHandler.WHAT_LIVE, so these values must not collide with it.
     */
    private static final int MSG_INIT_FINISH = 80;
    private static final int MSG_CANCEL_BACK_DOWN = 81;
    private static final int MSG_SET_LOADING_TITLE_GET_DATA = 82;
    private static final int MSG_SET_LOADING_TITLE_IMPORT_APP = 83;
    /**
     * Holds the five pages served by MyFragmentAdapter, in the order my games, push, tribe,
     * ranking, download. It is set to null in onDestroy.
     */
    @ViewInject(id = R.id.main_pager)
    ViewPager mPager;
    /**
     * Moved only by replacing its image matrix with a horizontal translation: in initTab, in
     * initPager, and on every scroll step in MyPagerChangeListener.
     */
    @ViewInject(id = R.id.cursor)
    ImageView mCursor;
    /**
     * Container that CategoryFragment is added into. Its tag holds the back-key listener made in
     * showCategoryMenu, so that closeCategoryMenu can remove that same instance.
     */
    @ViewInject(id = R.id.game_category)
    View mCategory;
    /**
     * Visible only while client init is pending. The MSG_INIT_FINISH case hides it and stops
     * mLoadingView.
     */
    @ViewInject(id = R.id.loading_root)
    View mLoadingRoot;
    @ViewInject(id = R.id.loading_view)
    LoadingView mLoadingView;
    @ViewInject(id = R.id.loading_title)
    TextView mLoadingTitle;
    /**
     * Its background comes from GElfSettings.getBgImageId and is re-read when the wallpaper
     * broadcast arrives. Overlay fragments are also added into R.id.main_view.
     */
    @ViewInject(id = R.id.main_view)
    View mRootView;

    /**
     * 顶端导航
     */
    @ViewInject(id = R.id.my_games_tab, click = "onClick")
    View mMyGamesTab;
    /**
     * The tab order is my games 0, push 1, tribe 2, rank 3, download 4, and it must match the
     * positions used in onClick, getMidListener and MyFragmentAdapter.getItem.
     */
    @ViewInject(id = R.id.push_games_tab, click = "onClick")
    View mPushTab;
    @ViewInject(id = R.id.tribe_tab, click = "onClick")
    View mTribeTab;
    @ViewInject(id = R.id.rank_tab, click = "onClick")
    View mRankTab;
    @ViewInject(id = R.id.download_tab, click = "onClick")
    View mDownloadTab;

    /**
     * 底层按钮
     */
    @ViewInject(id = R.id.mid_btn, click = "onClick")
    ImageView mMidBtn;
    /**
     * Shown and hidden together with mMidBtn, using the same animation instance.
     */
    @ViewInject(id = R.id.mid_btn_title)
    TextView mMidBtnTitle;

    @ViewInject(id = R.id.share_btn, click = "onClick")
    ImageView mShareBtn;

    /**
     * Besides being tapped, it is clicked from code by the menu key and by the background-download
     * dialog's left button, so both of those routes go through onClick.
     */
    @ViewInject(id = R.id.settings_btn, click = "onClick")
    ImageView mSettingsBtn;

    /**
     * Visible and clickable only while the category menu is open. A tap on it closes the menu.
     */
    @ViewInject(id = R.id.mask_view, click = "onClick")
    View mMaskView;

    /** 后台下载提示框 */
    @ViewInject(id = R.id.bg_download_dlg)
    View mBgDownlaodDlg;
    /**
     * The left button opens settings and closes the dialog. The right button closes the dialog and
     * exits the activity.
     */
    @ViewInject(id = R.id.bg_download_left_btn, click = "onClick")
    TextView mBgDownloadLeftBtn;
    @ViewInject(id = R.id.bg_download_right_btn, click = "onClick")
    TextView mBgDownloadRightBtn;
    /**
     * Its selected state mirrors GElfSettings.isBgDownloadSelectNoTip. Each tap flips both the
     * view state and the stored setting.
     */
    @ViewInject(id = R.id.bg_download_check, click = "onClick")
    ImageView mBgDownloadCheck;

    /**
     * 滚动条（白色细线）宽度
     */
    private int mCursorW;
    /**
     * 滚动条初始位置（左上角第一个tab坐标）
     */
    private int mOffset;
    /**
     * Created in initPager, which runs only after init finishes.
     */
    MyFragmentAdapter mAdapter;
    /**
     * The page fragments are created in initView. They stay null until MSG_INIT_FINISH is
     * processed, which is why closeSelf null-checks each one.
     */
    private MyGameFragment mMyGameFm;
    private PushGameFragment mPushGameFm;
    private TribeFragment mTribeFm;
    private RankingGameFragment mRankingGameFm;
    private DownloadFragment mDownloadFm;

    /**
     * Overlay flags. The show methods for the menu, settings and random view check their own flag,
     * so a repeated call adds no second fragment under the same tag.
     */
    private boolean isCMenuShow = false;// 菜单是否出来了
    private boolean isGameInfoShow = false;// 游戏详情界面是否显示了
    private boolean isSettingViewShow = false;// 设置是否显示了
    /**
     * When true, opening or closing game info fades the single tribe fragment's view instead of
     * the pager.
     */
    private boolean isSignalTribeShwo = false;//单个部落界面是否显示
    private boolean isRandomViewShow = false;// 抽卡界面是否显示了

    /**
     * Registered in onCreate and unregistered in onDestroy. It delivers to onReceive.
     */
    private BroadReceiver mBroadReceiver;// 修改壁纸成功发回通知

    /**
     * Returning false means no options menu is shown. The menu key is handled in onKeyDown
     * instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GElfLog.logD(TAG, "onCreate", "===============");
        // Reset to false in onDestroy, so ClientManager can tell whether this screen is alive.
        ClientManager.getInstance().setMainActivityExist(true);

        if (!GElfSettings.getInstans().isLinked()) {
            MyToast.getToast(MainActivity.this, getString(R.string.no_network_tip)).show();
        }
        registerBroadcastReceiver();
        overridePendingTransition(R.anim.card_show, R.anim.fade);
        // Every annotated view field is used only after the layout is set. The next line already
        // reads mRootView.
        setContentView(R.layout.main_view);
        mRootView.setBackgroundResource(GElfSettings.getInstans().getBgImageId());
        // 初始化顶部tab
        initTab();

        // Both branches end in MSG_INIT_FINISH, so initView always runs inside process. The
        // spinner is started only when init is still pending.
        if (ClientManager.getInstance().getInitState() != Consts.CLIENT_INIT_END) {
            // 开启初始化视图（旋转）
            mLoadingRoot.setVisibility(View.VISIBLE);
            mLoadingView.startAnimation();
            mLoadingTitle.setText(getString(R.string.initing));
            // The thread polls getInitState continuously until it equals CLIENT_INIT_END, then
            // posts MSG_INIT_FINISH. The view work is left to the handler because this thread does
            // not touch views.
            new Thread() {
                public void run() {
                    // 等待初始化完成
                    GElfLog.logD("MainActivity", "onCreate", "waiting init finish...");
                    while (true) {
                        if (ClientManager.getInstance().getInitState() == Consts.CLIENT_INIT_END) {
                            // 初始化结束，可以继续向下执行
                            break;
                        }
                    }
                    mHandler.sendEmptyMessage(MSG_INIT_FINISH);
                };
            }.start();

        } else {
            mHandler.sendEmptyMessage(MSG_INIT_FINISH);
        }
        // Runs on every onCreate and checks a stored preference flag before sharing.
        sharedClient();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        GElfLog.logD(TAG, "onNewIntent", "===============" + "intent=" + intent);
        // The new intent goes straight to reciveNotify; setIntent is never called with it, so
        // getIntent does not return it later.
        reciveNotify(intent);
        // 避免下次在resume的时候重新recieve，导致问题
        setIntent(null);
        super.onNewIntent(intent);
    }

    protected void onStop() {
        super.onStop();
        GElfLog.logD(TAG, "onStop", "===============");
    }

    @Override
    protected void onRestart() {
        GElfLog.logD(TAG, "onRestart", "===============");
        super.onRestart();

        // onResume follows onRestart. Because the intent is cleared here, that onResume finds
        // getIntent() null and reciveNotify only logs.
        reciveNotify(getIntent());
        // 避免下次在resume的时候重新recieve，导致问题
        setIntent(null);

    };

    @Override
    protected void onResume() {
        super.onResume();
        reciveNotify(getIntent());
        // 避免下次在resume的时候重新recieve，导致问题
        setIntent(null);
        GElfLog.logD(TAG, "onResume", "===============");
    }

    @Override
    protected void onPause() {
        GElfLog.logD(TAG, "onPause", "===============");
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Teardown order: pager, receiver, the ClientManager flag, AppManager observers, then
        // downloads, then sensor observers.
        mPager.removeAllViews();
        mPager = null;

        unregisterBroadcastReceiver();
        ClientManager.getInstance().setMainActivityExist(false);
        AppManager.getInstance().removeAllObserver();
        // With background download off, every download task is dropped. With it on, a toast counts
        // the running tasks; for example, 3 tasks gives the bs string, then 3, then the
        // make_loading string.
        if (!GElfSettings.getInstans().getBgDownloadSwitch()) {
            DownloadManager.getInstance().removeAllTask();
        } else {
            int donwloadTaskNum = DownloadManager.getInstance().getDonwloadTaskNum();
            if (donwloadTaskNum > 0) {
                MyToast.getToast(this, getString(R.string.bs) + donwloadTaskNum + getString(R.string.make_loading)).show();

            }
        }
        // Observers added through addSensorChangeObserver are dropped here, so none of them is
        // notified after the activity is gone.
        sensorListener.deleteObservers();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the activity result to the SSO handler that GameCardFragment.controller's config
        // holds for this requestCode. A null handler means the result is not part of a sign-in
        // flow and is ignored.
        UMSsoHandler ssoHandler = GameCardFragment.controller.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 初始化顶部Tab
     */
    void initTab() {
        // 滚动条布局
        Bitmap cursorBm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tab_piece);
        // Each tab slot is a fifth of the screen width after a 15dp margin on each side. The
        // cursor bitmap is centred in the slot when it is narrower.
        int cursorBmW = cursorBm.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Example: a 1080px screen where 15dp is 45px gives (1080 - 90) / 5 = 198. A 120px bitmap
        // then gives mOffset (198 - 120) / 2 = 39.
        mCursorW = (screenW - PhoneHelper.dip2px(this, 15) * 2) / 5;
        if (cursorBmW < mCursorW) {// 滚动条本身宽度小于每个tab的宽度，居中显示
            mOffset = (mCursorW - cursorBmW) / 2;
        } else {
            mOffset = 0;
        }
        // Places the cursor under the first tab. initPager later moves it when the pager opens on
        // another page.
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        mCursor.setImageMatrix(matrix);

        ((TextView) mMyGamesTab.findViewById(R.id.tab_title)).setText(R.string.my_game_tab_title);
        ((ImageView) mMyGamesTab.findViewById(R.id.tab_icon))
                .setImageResource(R.drawable.icon_tab_mygames);

        ((TextView) mPushTab.findViewById(R.id.tab_title)).setText(R.string.push_game_tab_title);
        ((ImageView) mPushTab.findViewById(R.id.tab_icon))
                .setImageResource(R.drawable.icon_tab_pushgames);

        ((TextView) mTribeTab.findViewById(R.id.tab_title)).setText(R.string.tribe_tab_title);
        ((ImageView) mTribeTab.findViewById(R.id.tab_icon))
                .setImageResource(R.drawable.icon_tab_tribe);

        ((TextView) mRankTab.findViewById(R.id.tab_title)).setText(R.string.rank_tab_title);
        ((ImageView) mRankTab.findViewById(R.id.tab_icon))
                .setImageResource(R.drawable.icon_tab_rankinglist);

        ((TextView) mDownloadTab.findViewById(R.id.tab_title)).setText(R.string.download_tab_title);
        ((ImageView) mDownloadTab.findViewById(R.id.tab_icon))
                .setImageResource(R.drawable.icon_tab_download);

    }

    /**
     * Called only from the MSG_INIT_FINISH case. The fragments must exist before initPager,
     * because the adapter and getMidListener read these fields.
     */
    void initView() {
        mMyGameFm = new MyGameFragment();
        mPushGameFm = new PushGameFragment();
        mTribeFm = new TribeFragment();
        mRankingGameFm = new RankingGameFragment();
        mDownloadFm = new DownloadFragment();

        initPager();
        setMidButton();
    }

    /**
     * 初初化Pager
     */
    void initPager() {
        // Opens on the push page (1) when the user has no games, otherwise on page 0. The cursor
        // is moved directly to the same slot.
        mAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new MyPagerChangeListener());
        if (AppManager.getInstance().getMyAppList().size() == 0) {
            mPager.setCurrentItem(1);

            // Example with mOffset 39 and mCursorW 198: page 1 puts the cursor at x = 237.
            float one = mOffset + mCursorW * 1;
            Matrix matrix = new Matrix();
            matrix.postTranslate(one, 0);
            mCursor.setImageMatrix(matrix);

        } else {
            mPager.setCurrentItem(0);

            float one = mOffset + mCursorW * 0;
            Matrix matrix = new Matrix();
            matrix.postTranslate(one, 0);
            mCursor.setImageMatrix(matrix);

        }
    }

    /**
     * 设置按钮
     */
    void setMidButton() {
        // The button is shown only when the current page's fragment implements
        // PagerMidButtonListener and supplies both a non-zero icon and a non-null title. Otherwise
        // it fades out. This runs on every page selection.
        PagerMidButtonListener midListener = getMidListener();
        if (midListener != null) {
            int buttonIcon = midListener.getButtonIcon();
            String buttonTitle = midListener.getButtonTitle(MainActivity.this);
            if (buttonIcon != 0 && buttonTitle != null) {
                mMidBtn.setImageResource(buttonIcon);
                mMidBtnTitle.setText(buttonTitle);

                showMidButton();
            } else {
                hideMidBtn();
            }
        } else {
            hideMidBtn();
        }
    }

    /**
     * 获取底部按钮的监听器
     */
    PagerMidButtonListener getMidListener() {
        // Maps the pager position to fragment fields in the same order as
        // MyFragmentAdapter.getItem. A fragment that does not implement the interface, or any
        // position outside 0 to 4, gives null.
        PagerMidButtonListener midListener = null;
        switch (mPager.getCurrentItem()) {
            case 0:
                if (mMyGameFm instanceof PagerMidButtonListener) {
                    midListener = (PagerMidButtonListener) mMyGameFm;
                }
                break;
            case 1:
                if (mPushGameFm instanceof PagerMidButtonListener) {
                    midListener = (PagerMidButtonListener) mPushGameFm;
                }
                break;
            case 2:
                if (mTribeFm instanceof PagerMidButtonListener) {
                    midListener = (PagerMidButtonListener) mTribeFm;
                }
                break;
            case 3:
                if (mRankingGameFm instanceof PagerMidButtonListener) {
                    midListener = (PagerMidButtonListener) mRankingGameFm;
                }
                break;
            case 4:
                if (mDownloadFm instanceof PagerMidButtonListener) {
                    midListener = (PagerMidButtonListener) mDownloadFm;
                }
                break;
            default:
                break;
        }
        return midListener;
    }

    /**
     * 显示中间按钮
     */
    private void showMidButton() {
        // The views become visible at once, but the button turns clickable only when the show
        // animation ends. hideMidBtn makes it non-clickable only at the end of its fade.
        mMidBtn.setVisibility(View.VISIBLE);
        mMidBtnTitle.setVisibility(View.VISIBLE);

        Animation showAm = AnimationUtils.loadAnimation(this, R.anim.show);
        showAm.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMidBtn.setClickable(true);
            }
        });
        mMidBtn.startAnimation(showAm);
        mMidBtnTitle.startAnimation(showAm);
    }

    /**
     * 隐藏中间按钮
     */
    private void hideMidBtn() {
        // GONE is applied in onAnimationEnd, so the fade stays visible to the user. Until the fade
        // ends, the button keeps whatever clickable state it had.
        Animation hideAm = AnimationUtils.loadAnimation(this, R.anim.fade);
        hideAm.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMidBtn.setVisibility(View.GONE);
                mMidBtn.setClickable(false);
                mMidBtnTitle.setVisibility(View.GONE);
            }
        });
        mMidBtn.startAnimation(hideAm);
        mMidBtnTitle.startAnimation(hideAm);
    }

    /**
     * 中间按钮点击
     */
    void clickMidButton() {
        // The listener is looked up at click time, so the action always belongs to the page
        // currently shown.
        PagerMidButtonListener midListener = getMidListener();
        if (midListener != null) {
            midListener.onClickMidButton();
        }
    }

    /**
     * 更新中间按钮
     */
    public void updateMidButton() {
        // Public entry point that lets other classes re-run setMidButton after the current page's
        // icon or title changes.
        setMidButton();
    }

    /**
     * Acts only when entry_tag is ENTRY_TAG_NOTIFY and app_id is present; this holds for download
     * notifications too. For a push notification, an installed app is launched and logged, a
     * downloaded app is installed, and an idle app opens a one-item game info page. Other statuses
     * are ignored, and an unknown id is only logged.
     */
    void reciveNotify(Intent intent) {
        if (intent != null) {
            // 推送广播的应用入口为通知：1
            int entryId = intent.getIntExtra("entry_tag", Consts.ENTRY_TAG_NORMAL);
            if (entryId == Consts.ENTRY_TAG_NOTIFY) {
                // 根据通知类型执行相关操作
                String appId = intent.getStringExtra("app_id");
                if (appId != null) {
                    // A missing notify_type is treated as a push notification.
                    int type = intent.getIntExtra("notify_type", Consts.PUSH_NOTIFY);
                    if (type == Consts.PUSH_NOTIFY) {
                        App app = AppManager.getInstance().getAppById(appId);
                        if (app == null) {
                            GElfLog.logE(TAG, "reciveNotify", "app is not exist,app=" + appId);
                        } else {
                            if (app.getStatus() == AppStatus.STATUS_INSTALLED) {
                                AppManager.getInstance().runApp(this, app);
                                ActionLog.getInstance().runGame(app.getName(), "notify");
                            } else if (app.getStatus() == AppStatus.STATUS_DOWNLOADED) {
                                AppManager.getInstance().installApp(MainActivity.this, app);
                            } else if (app.getStatus() == AppStatus.STATUS_IDLE) {
                                ArrayList<App> pushApps = new ArrayList<App>();
                                pushApps.add(app);
                                // A one-element list with index 0 shows just this app, with isPush
                                // set to true.
                                showGameInfo(pushApps, 0, true, "notify", "通知");
                                GElfLog.logE(TAG, "reciveNotify", "show push app");
                            }
                        }
                    } else if (type == Consts.DOWNLOAD_NOTIFY) {
                        // 跳转到下载页
                        jumpToPage(4);
                        GElfLog.logE(TAG, "reciveNotify", "jump to download page");
                    }
                }

            } else {
                GElfLog.logE(TAG, "reciveNotify", "not notify entry");
            }
        } else {
            GElfLog.logE(TAG, "reciveNotify", "intent==null");
        }
    }

    /**
     * 
     * @param flag
     *            CategoryFragment.FLAG_RANKING or FLAG_GRADE
     * @param firstName
     *            —级分类
     * @param listener
     *            监听选择种类的监听
     */
    public void showCategoryMenu(int flag, String firstName, OnSelectCategoryListener listener) {
        // Ignored while a menu is already open. The caller's listener is stored in mCsListener,
        // and the fragment reports back to this activity, which forwards the choice in
        // onSelectedCategory.
        if (!isCMenuShow) {
            mCsListener = listener;
            isCMenuShow = true;

            mMaskView.setClickable(true);
            mMaskView.setVisibility(View.VISIBLE);

            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            // The fragment is added under the tag "CategoryFragment", which closeCategoryMenu uses
            // to find it for removal.
            CategoryFragment cf = new CategoryFragment(flag, firstName);
            cf.setOnSelecterListener(this);
            transaction.add(R.id.game_category, cf, "CategoryFragment");
            transaction.commit();

            // Passes true because onKeyDown removes this listener itself right after calling it.
            OnBackKeyDownListener l = new OnBackKeyDownListener() {
                @Override
                public void onBackKeyDown() {
                    closeCategoryMenu(true);
                }
            };
            addBackKeyDownListener(l);
            mCategory.setTag(l);

            // fillAfter keeps the menu in its slid-in position after the 500ms animation.
            // Visibility is switched on when the animation starts.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.category_fm_in);
            animation.setDuration(500);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mCategory.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

            mCategory.setAnimation(animation);
            mCategory.startAnimation(animation);

            // 按布局类型确定ViewPager下移的距离
            int dipOffset = 230;
            // How far the pager moves depends on the layout: small 220dp, mid 230dp, big 250dp,
            // and 230dp for any other value. This table must match the one in closeCategoryMenu.
            if (ClientManager.getInstance().getLayout() == ClientManager.LAYOUT_SMALL) {
                dipOffset = 220;
            } else if (ClientManager.getInstance().getLayout() == ClientManager.LAYOUT_MID) {
                dipOffset = 230;
            } else if (ClientManager.getInstance().getLayout() == ClientManager.LAYOUT_BIG) {
                dipOffset = 250;
            }
            // Moves the pager up by the offset; at a density of 2, 250dp is 500px. fillAfter holds
            // it there until closeCategoryMenu animates it back.
            TranslateAnimation anima = new TranslateAnimation(0, 0, 0,
                    -PhoneHelper.dip2px(this, dipOffset));
            anima.setDuration(500);
            anima.setFillAfter(true);

            mPager.setAnimation(anima);
            mPager.startAnimation(anima);
        }
    }

    /**
     * 关闭种类选择菜单 isPop：true表示由返回键触发（监听已被移除），false时需移除返回键监听
     */
    public void closeCategoryMenu(boolean isPop) {
        // The fragment is removed and the container set to GONE only in onAnimationEnd, so the
        // menu stays visible through its 500ms slide-out. Meanwhile the pager slides from -offset
        // back to 0.
        if (isCMenuShow) {
            isCMenuShow = false;
            mMaskView.setClickable(false);
            mMaskView.setVisibility(View.GONE);
            if (!isPop) {// 不是由返回键触发的
                removeBackKeyDownListener((OnBackKeyDownListener) mCategory.getTag());
            }
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.category_fm_out);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    CategoryFragment cf = (CategoryFragment) fm.findFragmentByTag("CategoryFragment");
                    transaction.remove(cf);
                    transaction.commit();
                    // Clears the filled-after translation so the pager's real layout position
                    // applies again.
                    mPager.clearAnimation();
                    mCategory.setVisibility(View.GONE);
                }
            });
            animation.setFillAfter(true);
            mCategory.setAnimation(animation);
            mCategory.startAnimation(animation);
            // Same dp table as in showCategoryMenu, so the pager returns exactly as far as it
            // moved.
            int dipOffset = 230;
            if (ClientManager.getInstance().getLayout() == ClientManager.LAYOUT_SMALL) {
                dipOffset = 220;
            } else if (ClientManager.getInstance().getLayout() == ClientManager.LAYOUT_MID) {
                dipOffset = 230;
            } else if (ClientManager.getInstance().getLayout() == ClientManager.LAYOUT_BIG) {
                dipOffset = 250;
            }
            TranslateAnimation anim = new TranslateAnimation(0, 0, -PhoneHelper.dip2px(this,
                    dipOffset), 0);
            anim.setDuration(500);
            anim.setFillAfter(true);
            mPager.setAnimation(anim);
            mPager.startAnimation(anim);
        }

    }

    /**
     * 显示游戏详情
     * 
     * @param appList
     *            应用集合
     * @param index
     *            应用下标
     */
    public void showGameInfo(ArrayList<App> appList, int index, boolean isPush, String name,
            String action) {
        // Adds the info page over main_view and fades out whatever lies beneath it: the single
        // tribe view when that page is open, otherwise the pager.
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        GameInfoFragment infoFm = new GameInfoFragment(appList, index, isPush, name, action);
        transaction.setCustomAnimations(R.anim.card_show, R.anim.fade, R.anim.card_show, R.anim.fade);
        transaction.add(R.id.main_view, infoFm, "GameInfoFragment");
        transaction.commit();
        isGameInfoShow = true;
        if(isSignalTribeShwo){
            hideView(fm.findFragmentByTag("TribeSingleFragment").getView());
        }else{
            hideView(mPager);
        }
        
    }

    /**
     * Scrolls the pager smoothly. onPageScrolled moves the cursor and onPageSelected refreshes the
     * middle button.
     */
    public void jumpToPage(int position) {
        mPager.setCurrentItem(position, true);
    }

    /**
     * Finds the fragment by its tag, removes it, clears the flag, and brings back the same
     * underlying view that showGameInfo faded out.
     */
    public void closeGameInfoView() {
        if (isGameInfoShow) {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            GameInfoFragment info = (GameInfoFragment) fm.findFragmentByTag("GameInfoFragment");
            transaction.remove(info);
            transaction.commit();
            isGameInfoShow = !isGameInfoShow;
            if(isSignalTribeShwo){
                showView(fm.findFragmentByTag("TribeSingleFragment").getView());
            }else{
                showView(mPager);
            }
        }
    }

    /**
     * Marks the info view as shown and fades out the underlying view without adding any fragment.
     * Does nothing when the flag is already set.
     */
    public void setGameInfoIsShowed() {
        if (!isGameInfoShow) {
            isGameInfoShow = true;
            if (isSignalTribeShwo) {
                hideView(getSupportFragmentManager().findFragmentByTag("TribeSingleFragment").getView());
            } else {
                hideView(mPager);
            }
        }
    }

    /**
     * While the settings view is shown, tab and settings clicks only close the category menu if it
     * is open. Otherwise settings is added once under the tag "SettingFragment".
     */
    void showSettingView() {
        if (!isSettingViewShow) {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            SettingFragment settingFm = new SettingFragment();
            transaction.setCustomAnimations(R.anim.card_show, R.anim.fade, R.anim.card_show, R.anim.fade);
           
            transaction.add(R.id.main_view, settingFm, "SettingFragment");
            transaction.commit();
            isSettingViewShow = true;
            hideView(mPager);
        }
    }
    /**
     * 显示单个部落界面
     * @param tribeBean
     */
    public void showSignalTribeView(TribeBean tribeBean){
        // The single tribe fragment is added under the tag "TribeSingleFragment". While
        // isSignalTribeShwo is true, showGameInfo and closeGameInfoView look it up by that tag.
        TribeSingleFragment tribeSingle = new TribeSingleFragment(tribeBean);
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.card_show, R.anim.fade, R.anim.card_show, R.anim.fade);
        transaction.add(R.id.main_view, tribeSingle, "TribeSingleFragment");
        transaction.commit();
        isSignalTribeShwo = true;
        hideView(mPager);
    }

    /**
     * Clears the flag and fades the pager back in. Later game info overlays then hide the pager
     * again.
     */
    public void closeSignalTribeView(){
        if(isSignalTribeShwo){
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            TribeSingleFragment tribeSingle = (TribeSingleFragment) fm.findFragmentByTag("TribeSingleFragment");
            transaction.remove(tribeSingle);
            transaction.commit();
            isSignalTribeShwo = !isSignalTribeShwo;
            showView(mPager);
        }
    }
    
    public void closeSettingView() {
        if (isSettingViewShow) {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            SettingFragment info = (SettingFragment) fm.findFragmentByTag("SettingFragment");
            transaction.remove(info);
            transaction.commit();
            isSettingViewShow = !isSettingViewShow;
            showView(mPager);
        }
    }

    /**
     * While this view is shown, the menu key is swallowed without opening settings.
     */
    public void showRandomView() {
        if (!isRandomViewShow) {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            RandomSelectGameFragment randomget = new RandomSelectGameFragment();
            transaction.setCustomAnimations(R.anim.card_show, R.anim.fade, R.anim.card_show, R.anim.fade);
            transaction.add(R.id.main_view, randomget, "RandomSelectGameFragment");
            transaction.commit();
            isRandomViewShow = true;
            hideView(mPager);
        }
    }

    public void closeRandomView() {
        if (isRandomViewShow) {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            RandomSelectGameFragment info = (RandomSelectGameFragment) fm.findFragmentByTag("RandomSelectGameFragment");
            transaction.remove(info);
            transaction.commit();
            isRandomViewShow = !isRandomViewShow;
            showView(mPager);
        }
    }

    /**
     * The checkbox starts from the saved no-tip choice. The back-key listener is kept in the
     * dialog's tag so that the button path can remove it.
     */
    void showBgDownloadDlg() {
        Animation show = AnimationUtils.loadAnimation(this, R.anim.main_pager_show);
        show.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mBgDownlaodDlg.setVisibility(View.VISIBLE);
                mBgDownlaodDlg.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mBgDownloadCheck.setSelected(GElfSettings.getInstans().isBgDownloadSelectNoTip());

        OnBackKeyDownListener l = new OnBackKeyDownListener() {
            @Override
            public void onBackKeyDown() {
                // Passes false because onKeyDown removes this listener itself after calling it.
                closeBgDownloadDlg(false);
            }
        };
        addBackKeyDownListener(l);
        mBgDownlaodDlg.setTag(l);
        mBgDownlaodDlg.setVisibility(View.VISIBLE);
        mBgDownlaodDlg.startAnimation(show);
    }

    /**
     * isPop is true when called from the dialog buttons, which must remove the back-key listener
     * here. The back-key path passes false because onKeyDown already removes it.
     */
    void closeBgDownloadDlg(boolean isPop) {
        Animation close = AnimationUtils.loadAnimation(this, R.anim.main_pager_fade);
        close.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBgDownlaodDlg.setVisibility(View.GONE);
                mBgDownlaodDlg.clearAnimation();
                mBgDownlaodDlg.setClickable(false);
            }
        });

        mBgDownlaodDlg.setAnimation(close);
        mBgDownlaodDlg.startAnimation(close);
        if (isPop) {
            removeBackKeyDownListener((OnBackKeyDownListener) mBgDownlaodDlg.getTag());
        }
    }

    /**
     * 0 means no pending first press, and 1 means a first back press happened within the last
     * 3000ms. It is reset by MSG_CANCEL_BACK_DOWN and by closeSelf.
     */
    private int backKeyDownNum = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no back-stack entries and no listeners, the first back press shows a toast and
        // schedules a reset 3000ms later. A second press inside that window exits. If background
        // download is off, downloads are running and no-tip is not chosen, the dialog is shown
        // instead of exiting.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 没有Fragment和Dialog等在栈中
            if (getSupportFragmentManager().getBackStackEntryCount() == 0
                    && mBackKeyDownListener.size() == 0) {
                if (backKeyDownNum > 0) {
                    // 询问是否在后台同时下载
                    if (!GElfSettings.getInstans().getBgDownloadSwitch()
                            && DownloadManager.getInstance().getDonwloadTaskNum() > 0
                            && !GElfSettings.getInstans().isBgDownloadSelectNoTip()) {
                        showBgDownloadDlg();
                        return true;
                    }
                    closeSelf();
                    return true;
                } else {
                    backKeyDownNum = 1;
                    MyToast.getToast(MainActivity.this, getString(R.string.two_back_down_quit)).show();
                    mHandler.sendEmptyMessageDelayed(MSG_CANCEL_BACK_DOWN, 3000);
                    return true;
                }
            } else if (mBackKeyDownListener.size() > 0) {
                // The most recently added listener runs first, so the overlay opened last is
                // closed first.
                OnBackKeyDownListener l = mBackKeyDownListener.get(mBackKeyDownListener.size() - 1);
                l.onBackKeyDown();
                removeBackKeyDownListener(l);
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    return true;
                } else {
                    super.onKeyDown(keyCode, event);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is always consumed. It opens settings through the settings button
            // unless game info or the random view is shown.
            if (isGameInfoShow || isRandomViewShow) {
                return true;
            } else if (mSettingsBtn != null) {
                mSettingsBtn.performClick();
                return true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes all five page fragments in one transaction, finishes, and also closes the entry
     * activity when ClientManager holds one. The back counter and its pending reset are cleared so
     * no stale message fires.
     */
    void closeSelf() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (mDownloadFm != null) {
            transaction.remove(mDownloadFm);
        }
        if (mMyGameFm != null) {
            transaction.remove(mMyGameFm);
        }
        if (mPushGameFm != null) {
            transaction.remove(mPushGameFm);
        }
        if (mTribeFm != null) {
            transaction.remove(mTribeFm);
        }
        if (mRankingGameFm != null) {
            transaction.remove(mRankingGameFm);
        }
        transaction.commit();
        finish();
        overridePendingTransition(R.anim.card_show, R.anim.fade);
        if (ClientManager.getInstance().getEntryActivity() != null) {
            ClientManager.getInstance().getEntryActivity().closeSelf();
        }
        backKeyDownNum = 0;
        mHandler.removeMessages(MSG_CANCEL_BACK_DOWN);
    }

    /**
     * A null view is ignored. fillAfter keeps the view in its faded state until showView runs the
     * show animation on it.
     */
    void hideView(View view) {
        if (view != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.main_pager_fade);
            anim.setFillAfter(true);
            view.setAnimation(anim);
            view.startAnimation(anim);
        }
    }

    void showView(View view) {
        if (view != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.main_pager_show);
            anim.setFillAfter(true);
            view.setAnimation(anim);
            view.startAnimation(anim);
        }
    }

    /**
     * Reads the boolean "com.pelneren.gameElf" from the private "share" preferences. While it is
     * false, each onCreate calls shareGame with false as the last argument, whereas the share
     * button passes true.
     */
    private void sharedClient() {
        SharedPreferences shared = getSharedPreferences("share", Context.MODE_PRIVATE);
        boolean isShared = shared.getBoolean("com.pelneren.gameElf", false);
        if (!isShared) {
            // 推荐自己
            ActionLog.getInstance().shareGame(this, null, false);
        }
    }

    /** 主界面各页的适配器 */
    class MyFragmentAdapter extends FragmentPagerAdapter {

        /**
         * Must be attached only after initView has created the fragments. Before that, getItem
         * would return null.
         */
        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 4 map to the same fragments as getMidListener. Any other position
            // returns null.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = mMyGameFm;
                    break;
                case 1:
                    fragment = mPushGameFm;
                    break;
                case 2:
                    fragment = mTribeFm;
                    break;
                case 3:
                    fragment = mRankingGameFm;
                    break;
                case 4:
                    fragment = mDownloadFm;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Five pages, matching the five tabs and the fifth-of-width cursor slots.
            return 5;
        }

    }

    class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The cursor follows the finger continuously. Example with mOffset 39 and mCursorW
            // 198: position 1 at offset 0.5 gives 39 + 198 + 99 = 336.
            float offset = mOffset + mCursorW * position + mCursorW * positionOffset;
            Matrix matrix = new Matrix();
            matrix.postTranslate(offset, 0);
            mCursor.setImageMatrix(matrix);
        }

        @Override
        public void onPageSelected(int pageIndex) {
            // Each newly selected page may supply a different button, or none, so the middle
            // button is rebuilt here.
            setMidButton();
        }

    }

    @Override
    public void onClick(View view) {
        // While the category menu is open, a tap on any tab, on settings or on the middle button
        // only closes the menu. A second tap is needed to act.
        if (view == mMyGamesTab) {
            if (isCMenuShow) {
                closeCategoryMenu(false);
            } else {
                mPager.setCurrentItem(0, true);
            }
        } else if (view == mPushTab) {
            if (isCMenuShow) {
                closeCategoryMenu(false);
            } else {
                mPager.setCurrentItem(1, true);
            }
        } else if (view == mTribeTab) {
            if (isCMenuShow) {
                closeCategoryMenu(false);
            } else {
                mPager.setCurrentItem(2, true);
            }
        } else if (view == mRankTab) {
            if (isCMenuShow) {
                closeCategoryMenu(false);
            } else {
                mPager.setCurrentItem(3, true);
            }
        } else if (view == mDownloadTab) {
            if (isCMenuShow) {
                closeCategoryMenu(false);
            } else {
                mPager.setCurrentItem(4, true);
            }
        } else if (view == mSettingsBtn) {
            if (isCMenuShow) {
                closeCategoryMenu(false);
            } else {
                showSettingView();
            }
        } else if (view == mShareBtn) {
            // Closing first is harmless when no menu is open, because closeCategoryMenu checks
            // isCMenuShow.
            closeCategoryMenu(false);
            ActionLog.getInstance().shareGame(this, null, true);
        } else if (view == mMidBtn) {
            if (isCMenuShow) {
                closeCategoryMenu(false);
            } else {
                clickMidButton();
            }
        } else if (view == mMaskView) {
            if (isCMenuShow) {
                closeCategoryMenu(false);
            }
        } else if (view == mBgDownloadLeftBtn) {
            // Opens settings through the settings button's own click path, then closes the dialog
            // and removes its back-key listener.
            if (mSettingsBtn != null) {
                mSettingsBtn.performClick();
            }
            closeBgDownloadDlg(true);
        } else if (view == mBgDownloadRightBtn) {
            // Exits at once, skipping the download prompt that onKeyDown would otherwise show
            // again.
            closeBgDownloadDlg(true);
            closeSelf();
        } else if (view == mBgDownloadCheck) {
            // Flips the current state: a selected box becomes unselected, and the stored setting
            // becomes the new state.
            boolean selectNoTip = view.isSelected();
            GElfSettings.getInstans().setBgDownloadSelectNoTip(!selectNoTip);
            view.setSelected(!selectNoTip);
        }
    }

    @Override
    public void process(Message msg) {
        switch (msg.what) {
            // Order after init: version check, hide the spinner, build the pages, log in (the
            // result arrives as TaskHandler.WHAT_LIVE), resume download tasks, then start the
            // service.
            case MSG_INIT_FINISH:
                // 版本更新检查
                ClientManager.getInstance().checkServerVersion(MainActivity.this);

                // 停止初始化提示
                mLoadingView.endAnimation();
                mLoadingRoot.setVisibility(View.GONE);

                initView();
                ClientManager.getInstance().login(mHandler);
                DownloadManager.getInstance().startDownloadTask();
                startService(new Intent(MainActivity.this, GameElfService.class));
                break;
            case MSG_CANCEL_BACK_DOWN:
                // Ends the double-press window that onKeyDown opened 3000ms earlier.
                if (backKeyDownNum > 0) {
                    backKeyDownNum = 0;
                }
                break;
            case MSG_SET_LOADING_TITLE_GET_DATA:
                mLoadingTitle.setText(getString(R.string.getting_data));
                break;
            case MSG_SET_LOADING_TITLE_IMPORT_APP:
                mLoadingTitle.setText(getString(R.string.import_data_ing));
                break;
            case TaskHandler.WHAT_LIVE:
                processWHAT_LIVE(msg);
                break;
            default:
                break;
        }
    }

    /**
     * 登陆结果返回处理
     * @param msg
     */
    private void processWHAT_LIVE(Message msg) {
        // Missing data and a negative error are both logged as failure. Only on success is the
        // user stored and reportPreApp called.
        ResponseData rspData = msg.getData().getParcelable("data");
        if(rspData != null){
            if (rspData.getError() < 0) {
                GElfLog.logE(TAG, "processWHAT_LIVE", "live fail");
            } else {
                ClientManager.getInstance().setUser(rspData.getUser());
                ClientManager.getInstance().reportPreApp();
                GElfLog.logD(TAG, "processWHAT_LIVE", "live success");
            }
        }else{
            GElfLog.logE(TAG, "processWHAT_LIVE", "live fail");

        }
    }
    @Override
    public void onSelectedCategory(long categoryId, String categoryName) {
        // An id of -1 is ignored. The menu stays open after a selection; closing it is up to the
        // caller.
        if(categoryId != -1 && mCsListener != null){
            mCsListener.onSelectedCategory(categoryId, categoryName);
        }
    }

    /**
     * Set in showCategoryMenu. It receives the selections that CategoryFragment reports to this
     * activity.
     */
    private OnSelectCategoryListener mCsListener;

    /**
     * 摇一摇传感器
     */
    MySensorChangeListener sensorListener = new MySensorChangeListener();

    /**
     * Observable that passes event.values[0] to its observers as a Float while
     * isNeedListenerSensor is true. A shake flips that flag and notifies them with 999.
     */
    class MySensorChangeListener extends Observable implements SensorManagerHelper.OnShakeListener {
        float lastValue = 10;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (isNeedListenerSensor) {
                if (Math.abs(lastValue - event.values[0]) > 0.8) {
                    lastValue = event.values[0];
                }
                // Observable.notifyObservers does nothing unless setChanged was called first, so
                // each notify is paired with it.
                setChanged();
                notifyObservers(new Float(event.values[0]));
            }
        }

        @Override
        public void onShake() {
            // The notification is sent whatever the new flag value is. Each shake pauses or
            // resumes the value stream.
            setNeedListenerSensor(!isNeedListenerSensor);
            setChanged();
            notifyObservers(new Float(999));
        }
    }

    /**
     * True by default, so sensor values flow from the start.
     */
    boolean isNeedListenerSensor = true;

    public void setNeedListenerSensor(boolean is) {
        isNeedListenerSensor = is;
    }

    /**
     * Observers added here are all dropped in onDestroy.
     */
    public void addSensorChangeObserver(Observer l) {
        sensorListener.addObserver(l);
    }

    /**
     * 监听返回键
     */
    ArrayList<OnBackKeyDownListener> mBackKeyDownListener = new ArrayList<OnBackKeyDownListener>();

    /**
     * Duplicates are ignored, so one listener never runs twice. onKeyDown always takes the last
     * element of the list.
     */
    public void addBackKeyDownListener(OnBackKeyDownListener l) {
        if (!mBackKeyDownListener.contains(l)) {
            mBackKeyDownListener.add(l);
        }
    }

    /**
     * Removing a listener that is not in the list leaves it unchanged.
     */
    public void removeBackKeyDownListener(OnBackKeyDownListener l) {
        mBackKeyDownListener.remove(l);
    }

    @Override
    public void onReceive(Intent intent) {
        // The wallpaper action re-reads the background id set in GElfSettings. The notify action
        // goes through the same reciveNotify rules as launch intents.
        if (intent.getAction().equals("action_change_wallpaper")) {
            if (mRootView != null) {
                mRootView.setBackgroundResource(GElfSettings.getInstans().getBgImageId());
            }
            GElfLog.logD(TAG, "onReceive", "set new background image");
        }else if (intent.getAction().equals("action_click_notify")) {
            // 根据通知类型执行相关操作
            reciveNotify(intent);
        }
    }

    /**
     * Listens for the two custom actions handled in onReceive. The receiver is unregistered in
     * onDestroy.
     */
    void registerBroadcastReceiver() {
        mBroadReceiver = new BroadReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_change_wallpaper");
        intentFilter.addAction("action_click_notify");
        registerReceiver(mBroadReceiver, intentFilter);
    }

    void unregisterBroadcastReceiver() {
        unregisterReceiver(mBroadReceiver);
    }

}

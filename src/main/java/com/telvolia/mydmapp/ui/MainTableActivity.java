/*
 * Hosts the main screen: four fragments in a ViewPager driven by a bottom tab strip, with the
 * title bar following the page shown. The AuthKey read from the shared "MCSPreferences" store
 * drives a message poll. showContent schedules a Handler message, and each tick sends
 * Login_GetNewMsg and reschedules itself until onDestroy removes pending messages. setContent must
 * run before getData, which reads through util, and findViews before showContent, which writes to
 * tv_title.
 */
package com.telvolia.mydmapp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.activity.HttpBaseFragmentActivity;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.pagertabstrip.MCPagerStrip;
import com.telvolia.mcslibrary.pagertabstrip.pagertabstripadapter.PagerBottomAdapter;
import com.telvolia.mcslibrary.utils.SharePreferenceUtil;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;

import java.util.HashMap;
import java.util.Map;

public  class MainTableActivity extends HttpBaseFragmentActivity {

    private TextView tv_title;
    private MCPagerStrip mcps_bottom;
    private ViewPager vp_container;

    private Fragment[] fragments;

    private String[] titles;

    private HomeFragment homeFragment;
    private MemberFragment memberFragment;
    private InoutFragment inoutFragment;
    private InventoryFragment inventoryFragment;
    private SharePreferenceUtil util;
    /**
     * Starts as an empty string so the handler's equals check works before getData runs. An empty
     * key also stops the polling.
     */
    private String AuthKey="";

    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall request = new RemoteProcessCall();
        request.Namespace="http://mmp.telvolia.com/DataInterface/";
        // Codes other than MCMSG_GETNEWMSG leave Remote and Method unset and Params null.
        Map<String, Object> Params = null;
        switch (requestCode)
        {
            case MCWebMCMSG.MCMSG_GETNEWMSG:
                request.Remote="http://203.0.113.35/RMIF/UserLogin.asmx";
                Params = new HashMap<>();
                Params.put("AuthKey",AuthKey);
                request.Method="Login_GetNewMsg";
                break;
        }
        request.Params=Params;
        return request;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object response) {
        return null;
    }

    @Override
    public void Error(int requestCode, Object exception) {
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_maintable);

        util=new SharePreferenceUtil(this,"MCSPreferences");
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        tv_title = (TextView) findViewById(R.id.tv_titlebarmiddletext);
        mcps_bottom = (MCPagerStrip) findViewById(R.id.mcps_bottom);
        vp_container = (ViewPager) findViewById(R.id.vp_container);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        AuthKey=util.getStringValue("AuthKey");
    }

    @Override
    public void showContent(Bundle savedInstanceState) {

        homeFragment = new HomeFragment(); //首页
        memberFragment = new MemberFragment(); //会员
        inoutFragment = new InoutFragment();//进出
        inventoryFragment = new InventoryFragment();  //盘点
        // The fragments, titles, tab icons and tab labels are matched by index, so all four arrays
        // must keep the same order and length.
        fragments = new Fragment[]{homeFragment,  memberFragment,inoutFragment,inventoryFragment };
        titles = new String[] {getString(R.string.maintable_hometitle),
                getString(R.string.maintable_membertitle),
                getString(R.string.maintable_inouttitle),
                getString(R.string.maintable_inventorytitle)};

             tv_title.setText(titles[0]);

        PagerBottomAdapter adapter = new PagerBottomAdapter(fragments,getSupportFragmentManager());
        adapter.setImage(
                new int[] {R.mipmap.home, R.mipmap.business, R.mipmap.message, R.mipmap.my,},
                new int[] {R.mipmap.home_press, R.mipmap.business_press,
                        R.mipmap.message_press,  R.mipmap.my_press,  });
        adapter.setText(new String[] {
                getString(R.string.maintable_home),
                getString(R.string.maintable_business),
                 getString(R.string.maintable_message),
                getString(R.string.maintable_my) });
        mcps_bottom.setTextSize(9);
        mcps_bottom.setselColor(Color.rgb(6,193,174));
        mcps_bottom.setTextColor(Color.GRAY);
        mcps_bottom.setViewPager(vp_container, adapter, new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // The position here is the index of the first page being displayed. While swiping
                // forward from page 0, the title stays on page 0 until page 1 fills the view, and
                // swiping back switches it at once.
                tv_title.setText(titles[arg0]);
            }

            @Override
            public void onPageSelected(int arg0) {

            }
        });
        // poll for new messages every two minutes
        handler.sendEmptyMessageDelayed(MCWebMCMSG.MCMSG_GETNEWMSG,2*60*1000);
    }

    @Override
    public void Click(View v) {

    }
    /**
     * The handler is created with the activity, so its messages run on the thread that constructed
     * it. Each tick sends the request and queues the next one 120000 ms later (2*60*1000), but
     * only when AuthKey is non-empty; without a key, polling stops after the first tick.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MCWebMCMSG.MCMSG_GETNEWMSG:
                {
                    if(!AuthKey.equals("")) {
                        sendRequest(MCWebMCMSG.MCMSG_GETNEWMSG, 0, 0);
                        handler.sendEmptyMessageDelayed(MCWebMCMSG.MCMSG_GETNEWMSG, 2 * 60 * 1000);
                    }
                }
            }
            super.handleMessage(msg);
        };
    };
    @Override
    protected void onDestroy() {
        // Drops any queued poll so the handler sends no request after the activity is gone.
        handler.removeMessages(MCWebMCMSG.MCMSG_GETNEWMSG);
        super.onDestroy();
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long exitTime=0;
    @Override
    public void onBackPressed() {
        // Exits only on a second press within 2000 ms. After a press at 10000 ms, one at 11500 ms
        // (1500 apart) calls exit. One at 12500 ms instead shows the hint again and restarts the
        // window. A gap of exactly 2000 also exits.
        if (System.currentTimeMillis() - exitTime > 2000) {
            showShortToast(R.string.back_exit);
            exitTime = System.currentTimeMillis();
        } else {
            MCApplication.getInstance().exit();
        }
    }
}

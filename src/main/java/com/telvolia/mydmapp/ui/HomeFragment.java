/*
 * Home screen fragment that shows a rotating advertisement banner, badge counts on three order
 * icons, and a set of shortcuts to other screens. Request builds a SOAP call for each of three
 * request codes, and Response applies the matching reply to the views, so every code sent with
 * sendRequest needs a case in both. Advertisements are cached in shared preferences under
 * "Advertisements": showContent reuses a non-empty cached list and fetches only when the cache is
 * missing or empty. onStart refreshes the badge counts while the fragment is visible, and the
 * stock-check shortcut opens a progress dialog that the matching Response closes.
 */
package com.telvolia.mydmapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.adapter.AdvAdapter;
import com.telvolia.mcslibrary.entity.Advertisement;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.utils.SharePreferenceUtil;
import com.telvolia.mcslibrary.view.ColorPointHintView;
import com.telvolia.mcslibrary.widget.BadgeView;
import com.telvolia.mcslibrary.widget.RollPagerView;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.common.MCode;
import com.telvolia.mydmapp.entity.CMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class HomeFragment extends MYHttpFragment {

    /**
     * Advertisements behind the banner, filled from preferences in showContent or from the server
     * reply; the click handler indexes it by banner position, so it must keep the same order as
     * the image URLs given to the adapter.
     */
    private ArrayList<Advertisement> list;
    private RollPagerView rpv_adv;
    /**
     * Badges over the three order icons, created in findViews and changed only by the count reply.
     */
    private BadgeView bv_willreceive, bv_received, bv_return;
    private SharePreferenceUtil util;
    /**
     * Cached client record loaded in getData; the stock-check request reads the ID of its first
     * warehouse.
     */
    private CMClient userClient;

    @Override
    public RemoteProcessCall Request(int RequestCode) {
        RemoteProcessCall mRemoteProcessCall = new RemoteProcessCall();
        mRemoteProcessCall.Namespace = "http://dataservice.example/DataInterface/";
        mRemoteProcessCall.Remote = "http://203.0.113.10/RMIF/EBMIFService.asmx";
        Map<String, Object> params;
        switch (RequestCode) {
            case MCWebMCMSG.MCMSG_GETRETAILERCOUNTBYDELIVERY:
                mRemoteProcessCall.Method = "Delivery_GetRetailerCountByDelivery";
                params = new HashMap<>();
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                break;
            case MCWebMCMSG.MCMSG_CHECKINVENTORYNEW:
                mRemoteProcessCall.Method = "CheckInventory_New";
                params = new HashMap<>();
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                // Only the first warehouse of the client is checked, so the client needs at least
                // one warehouse.
                params.put("WareHouse", userClient.getWareHouses().get(0).getID());
                break;
            case MCWebMCMSG.MCMSG_GETADVERTISEMENTLIST:
                mRemoteProcessCall.Remote = "http://203.0.113.10/RMIF/RMIFService.asmx";
                params = new HashMap<>();
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                mRemoteProcessCall.Method = "GetAdvertisementListJson";
                break;
            default:
                return null;
        }
        // Reached only from a matched case, so params has always been assigned here.
        mRemoteProcessCall.Params = params;
        return mRemoteProcessCall;
    }

    @Override
    public WSIResultPack Response(int RequestCode, Object response) {
        SoapObject so = (SoapObject) response;
        String r = so.getProperty(0).toString();
        switch (RequestCode) {
            case MCWebMCMSG.MCMSG_GETRETAILERCOUNTBYDELIVERY:
                String NeedSignIn = so.getPropertyAsString("NeedSignIn");
                String SignIn = so.getPropertyAsString("SignIn");
                String ReturnCount = so.getPropertyAsString("ReturnCount");
                // Each badge shows its count only when it is positive: NeedSignIn "3" shows 3 on
                // the badge, while "0" hides it.
                if (Integer.parseInt(NeedSignIn) > 0) {
                    bv_willreceive.setText(NeedSignIn);
                    bv_willreceive.show();
                } else {
                    bv_willreceive.hide();
                }
                if (Integer.parseInt(SignIn) > 0) {
                    bv_received.setText(SignIn);
                    bv_received.show();
                } else {
                    bv_received.hide();
                }
                if (Integer.parseInt(ReturnCount) > 0) {
                    bv_return.setText(ReturnCount);
                    bv_return.show();
                } else {
                    bv_return.hide();
                }
                // Chains a further count request once the badges are set; Request in this class
                // returns null for that code.
                sendRequest(MCWebMCMSG.MCMSG_GETMYNEWALLCOUNT, 0, 0);
                break;
            case MCWebMCMSG.MCMSG_GETADVERTISEMENTLIST:
                try {
                    // Parses property 0 as a JSON array of advertisements; if parsing throws, an
                    // empty list is used so the rest of the case still runs.
                    list = new Gson().fromJson(r, new TypeToken<ArrayList<Advertisement>>() {
                    }.getType());
                } catch (Exception e) {
                    list = new ArrayList<>();
                    log("Advertisement convert Exception!");
                }
                // Caches the list so later showContent calls can skip the network; because
                // showContent checks the size, an empty cached list makes it fetch again.
                util.setObjectValue("Advertisements", list);
                setAdv();
                break;
            case MCWebMCMSG.MCMSG_CHECKINVENTORYNEW:
                // A positive property 0 is the ID of the new stock-check record and is passed to
                // the detail screen; zero or less is a failure, and property 1 is shown as the
                // message.
                if (Integer.parseInt(r) > 0) {
                    Intent intent = new Intent(getActivity(), CheckDetaiActivity.class);
                    intent.putExtra("ID", Integer.parseInt(r));
                    startActivity(intent);
                    showShortToast(R.string.inventory_success);
                } else {
                    showShortToast(so.getProperty(1).toString());
                }
                // Closes the dialog opened by the tv_checkinventory click, using the same request
                // code as its key.
                removeProgressDialog(MCWebMCMSG.MCMSG_CHECKINVENTORYNEW);
                break;
        }
        return null;
    }


    @Override
    public void Error(int RequestCode, Object exception) {
        super.Error(RequestCode, exception);
    }

    @Override
    public int setContentID() {
        return R.layout.fragment_home;
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        findViewById(R.id.tv_sale).setOnClickListener(this);
        findViewById(R.id.tv_signin).setOnClickListener(this);
        findViewById(R.id.tv_checkinventory).setOnClickListener(this);
        findViewById(R.id.tv_myshop).setOnClickListener(this);
        findViewById(R.id.ll_myorder).setOnClickListener(this);
        findViewById(R.id.ll_willreceive).setOnClickListener(this);
        findViewById(R.id.ll_received).setOnClickListener(this);
        findViewById(R.id.ll_return).setOnClickListener(this);
        findViewById(R.id.tv_inventory).setOnClickListener(this);
        findViewById(R.id.tv_searchproduct).setOnClickListener(this);
        findViewById(R.id.tv_searchdelivery).setOnClickListener(this);
        findViewById(R.id.tv_myreward).setOnClickListener(this);
        rpv_adv = (RollPagerView) findViewById(R.id.rpv_adv);
        bv_willreceive = new BadgeView(getActivity(), findViewById(R.id.iv_willreceive));
        bv_received = new BadgeView(getActivity(), findViewById(R.id.iv_received));
        bv_return = new BadgeView(getActivity(), findViewById(R.id.iv_return));
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        // Opens the shared preferences file and loads the cached client; showContent and Response
        // use util, so it must be set first.
        util = new SharePreferenceUtil(getActivity(), "MCSPreferences");
        userClient = (CMClient) util.getObjectValue("CMClient");
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        // Shows cached advertisements when there are any; otherwise it fetches them, and the reply
        // calls setAdv.
        list = (ArrayList<Advertisement>) util.getObjectValue("Advertisements");
        if (list != null && list.size() > 0) {
            setAdv();
        } else {
            sendRequest(MCWebMCMSG.MCMSG_GETADVERTISEMENTLIST, 0, 0);
        }
    }

    private void setAdv() {
        // Builds the banner from list: one image URL per advertisement in list order, a play delay
        // of 3000, an animation duration of 500, and red and white dot indicators.
        String[] imagerUris = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            imagerUris[i] = list.get(i).getImageURL();
        }
        rpv_adv.setPlayDelay(3000);
        rpv_adv.setAnimationDurtion(500);
        rpv_adv.setAdapter(new AdvAdapter(getContext(), imagerUris, new AdvAdapter.OnImageViewClickListen() {
            @Override
            public void Click(int poistion) {
                Advertisement adv = list.get(poistion);
                // A notice ID of 0 means the ad links to a URL; any other value opens the notice
                // detail screen with that ID.
                if (adv.getNoticeID() == 0) {
                    // A tap on an ad with an empty URL does nothing.
                    if (!adv.getURL().equals("")) {
                        // Appends the AuthKey as a query parameter. It uses & when a ? appears
                        // after the first character and ? otherwise: page?a=1 becomes
                        // page?a=1&AuthKey=..., while page becomes page?AuthKey=....
                        Uri uri = Uri.parse(adv.getURL().indexOf("?") > 0 ? adv.getURL() + "&AuthKey=" + MCApplication.getInstance().AuthKey : adv.getURL() + "?AuthKey=" + MCApplication.getInstance().AuthKey);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                } else {
                    Intent intent = new Intent(getContext(), NoticeDetailActivity.class);
                    intent.putExtra("ID", adv.getNoticeID());
                    startActivity(intent);
                }

            }
        }));
        rpv_adv.setHintView(new ColorPointHintView(getContext(), Color.RED, Color.WHITE));
    }


    @Override
    public void onStart() {
        // Refreshes the badge counts each time the fragment starts; a hidden fragment skips the
        // request.
        if (!isHidden()) {
            sendRequest(MCWebMCMSG.MCMSG_GETRETAILERCOUNTBYDELIVERY, 0, 0);
        }
        super.onStart();
    }

    @Override
    public void Click(View v) {
        Intent myIntent;
        Intent allIntent;
        Intent willreceiveIntent;
        Intent receivedIntent;
        Intent returnIntent;
        Intent sendbynoorderIntent;
        Intent signIntent;
        Intent orderIntent;
        switch (v.getId()) {
            case R.id.tv_signin:
                signIntent = new Intent(getActivity(), ExpressListActivity.class);
                signIntent.putExtra("mCode", MCode.MCODE_InoutFragmentSIGN);
                startActivity(signIntent);
                break;
            case R.id.tv_sale:
                sendbynoorderIntent = new Intent(getActivity(), MemberShopSendAndReturnActivity.class);
                sendbynoorderIntent.putExtra("mCode", MCode.MCODE_MemberShopsendbynoorder);
                startActivity(sendbynoorderIntent);
                break;
            case R.id.tv_checkinventory:
                // Shows a progress dialog keyed by the request code; Response removes it with the
                // same key once the stock-check reply arrives.
                showProgressDialog(MCWebMCMSG.MCMSG_CHECKINVENTORYNEW, R.string.loading_data, false);
                sendRequest(MCWebMCMSG.MCMSG_CHECKINVENTORYNEW, 0, 0);
                break;
            case R.id.tv_myshop:
                myIntent = new Intent(getActivity(), MemberShopActivity.class);
                myIntent.putExtra("mCode", MCode.MCODE_MemberFragmentALL);
                startActivity(myIntent);
                break;
            case R.id.ll_myorder:
                allIntent = new Intent(getActivity(), MyOrderActivity.class);
                allIntent.putExtra("mCode", MCode.MCODE_HomeFragmentALL);
                startActivity(allIntent);
                break;
            case R.id.ll_willreceive:
                willreceiveIntent = new Intent(getActivity(), MyOrderActivity.class);
                willreceiveIntent.putExtra("mCode", MCode.MCODE_HomeFragmentWILLRECEIVE);
                startActivity(willreceiveIntent);
                break;
            case R.id.ll_received:
                receivedIntent = new Intent(getActivity(), MyOrderActivity.class);
                receivedIntent.putExtra("mCode", MCode.MCODE_HomeFragmentRECEIVED);
                startActivity(receivedIntent);
                break;
            case R.id.ll_return:
                returnIntent = new Intent(getActivity(), ExpressListActivity.class);
                returnIntent.putExtra("mCode", MCode.MCODE_HomeFragmentRETURN);
                startActivity(returnIntent);
                break;
            case R.id.tv_inventory:
                openActivity(InventorySearchActivity.class);
                break;
            case R.id.tv_searchproduct:
                openActivity(CaseProductInfoActivity.class);
                break;
            case R.id.tv_searchdelivery:
                orderIntent = new Intent(getActivity(), OrderHistoryActivity.class);
                orderIntent.putExtra("mCode", MCode.MCODE_ShopFragmentORDER);
                startActivity(orderIntent);
                break;
            case R.id.tv_myreward:
                openActivity(MyRewardActivity.class);
                break;
        }
    }
}

/*
 * Fragment whose only action is a tap on ll_book, which opens WorkStudyActivity. Its request hook
 * builds a SOAP call with a namespace and endpoint but no method, and its response hook reads
 * property 0 and returns null.
 */
package com.telvolia.mydmapp.ui;

import android.os.Bundle;
import android.view.View;

import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mydmapp.R;

import org.ksoap2.serialization.SoapObject;

public class InoutFragment extends MYHttpFragment {

    @Override
    public RemoteProcessCall Request(int RequestCode) {
        RemoteProcessCall mRemoteProcessCall = new RemoteProcessCall();
        mRemoteProcessCall.Namespace = "http://dataservice.example/DataInterface/";
        mRemoteProcessCall.Remote = "http://203.0.113.10/RMIF/EBMIFService.asmx";
        return mRemoteProcessCall;
    }

    @Override
    public WSIResultPack Response(int RequestCode, Object response) {
        SoapObject so = (SoapObject) response;
        String r = so.getProperty(0).toString();
        return null;
    }

    @Override
    public void Error(int RequestCode, Object exception) {

    }

    @Override
    public int setContentID() {
        return R.layout.fragment_inout;
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        findViewById(R.id.ll_book).setOnClickListener(this);
    }

    @Override
    public void getData(Bundle savedInstanceState) {

    }

    @Override
    public void showContent(Bundle savedInstanceState) {

    }

    @Override
    public void Click(View v) {
        switch (v.getId()){
            case R.id.ll_book:
                openActivity(WorkStudyActivity.class);
                break;
        }
    }
}

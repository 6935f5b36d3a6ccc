/*
 * Shows the signed-in user's profile page: avatar and nickname, wallet balance and score, sign-in
 * and message shortcuts, and a menu list that opens account screens. On view creation it loads the
 * cached account, then fetches fresh user details and wallet data through Ion and SimpleIon. Each
 * callback writes into the views, and the user callback also writes back into AccountData. Avatar
 * changes run through PhotoSelectedInFragmentHelper: a tap on the photo starts selection,
 * onActivityResult sends the picked image to cropping and uploads the cropped file, and the upload
 * reply updates the stored photo name. Child screens started for a result can make this fragment
 * reload the user or finish its host activity.
 */
package com.jalleto.earthnanny.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.future.ResponseFuture;
import com.koushikdutta.ion.Ion;
import com.socks.library.KLog;
import com.squareup.picasso.Picasso;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.AccountData;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.SendResult;
import com.jalleto.earthnanny.data.model.User;
import com.jalleto.earthnanny.data.model.Wallet;
import com.jalleto.earthnanny.ui.activity.EditUserDataActivity;
import com.jalleto.earthnanny.ui.activity.LeaveMSGActivity;
import com.jalleto.earthnanny.ui.activity.MyFavoriteActivity;
import com.jalleto.earthnanny.ui.activity.MyOrderActivity;
import com.jalleto.earthnanny.ui.activity.MyXinXiActivity;
import com.jalleto.earthnanny.ui.activity.PasswordActivity;
import com.jalleto.earthnanny.ui.activity.SettingActivity;
import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;
import com.jalleto.earthnanny.util.PhotoSelectedInFragmentHelper;
import com.jalleto.earthnanny.util.SimpleIon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的
 */
public class UserFragment extends BaseFragment {
    /**
     * Used both as the request code and as the result code the child screen must return; when the
     * edit-data screen returns it, the user details are fetched again.
     */
    public static final int Refresh = 9907;
    /**
     * Same pairing as Refresh; when the settings or password screen returns this code, the host
     * activity is finished.
     */
    public static final int KILLME = 9908;
    private TextView mYue;
    private TextView mHongbao;
    private ImageView mImageView;
    private TextView mName;
    private ListView mListView;
    private TextView mZixun;
    private TextView mQiandao;
    private LinearLayout mLLHongbao;
    private LinearLayout mLLYue;
    /**
     * Starts as the cached account from AccountData and is replaced by each non-empty user-details
     * response; the header and the avatar upload both read it.
     */
    private User mUser;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
            // The cached account fills mUser before the details request returns; initData later
            // replaces it with the server copy.
            mUser = AccountData.loadAccount(getActivity());
            initData();


            //初始化余额和红包
            getMyWallet();

            initView(view);

            // Each row pairs an icon, a label and the activity to open; a row with a null class
            // would show the under-construction toast instead.
            List<ListItem> listItems = new ArrayList<>();
            listItems.add(new ListItem(R.mipmap.wodexinxi, "我的信息", MyXinXiActivity.class));
            listItems.add(new ListItem(R.mipmap.shoucang, "我的收藏", MyFavoriteActivity.class));
            listItems.add(new ListItem(R.mipmap.dingdan, "我的订单", MyOrderActivity.class));
            listItems.add(new ListItem(R.mipmap.xiugaiziliao, "修改资料", EditUserDataActivity.class));
            listItems.add(new ListItem(R.mipmap.xiugaimima, "修改密码", PasswordActivity.class));
            listItems.add(new ListItem(R.mipmap.shezhi, "设置", SettingActivity.class));

            mListView.setAdapter(new ListAdapter(getActivity(), listItems));

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Class<?> aClass;
                    if (((ListItem) mListView.getAdapter().getItem(position)).aClass == null) {
                        Toast.makeText(getActivity(), "此功能正在搭建中...", Toast.LENGTH_SHORT).show();
                    } else {
                        aClass = ((ListItem) mListView.getAdapter().getItem(position)).aClass;
                        // Settings and password are opened for KILLME so they can close the host
                        // activity, and edit-data is opened for Refresh so the header reloads
                        // after edits; every other row is started without a result.
                        if (aClass.equals(SettingActivity.class) || aClass.equals(PasswordActivity.class)) {
                            startActivityForResult(new Intent(getActivity(), aClass), KILLME);
                        } else if (aClass.equals(EditUserDataActivity.class)) {
                            startActivityForResult(new Intent(getActivity(), aClass), Refresh);
                        } else {
                            startActivity(new Intent(getActivity(), ((ListItem) mListView.getAdapter().getItem(position)).aClass));
                        }
                    }
                }
            });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is shown or hidden without being recreated; each time it becomes
        // visible again, the wallet is fetched again so the balance and score stay current.
        if(!hidden){
            getMyWallet();
        }
    }

    private void initView(View v) {
        mImageView = (ImageView) v.findViewById(R.id.photo);
        mName = (TextView) v.findViewById(R.id.text_name);
        mHongbao = (TextView) v.findViewById(R.id.text_hongbao);
        mYue = (TextView) v.findViewById(R.id.text_yue);
        mZixun = (TextView) v.findViewById(R.id.text_zixun);
        mZixun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LeaveMSGActivity.class));
            }
        });
        mQiandao = (TextView) v.findViewById(R.id.text_qiandao);
        mQiandao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Sign-in posts to the signs endpoint and shows the raw string reply as a toast,
               // without parsing it.
               SimpleIon.createRequestFuture(getActivity(), Ion.with(getActivity()).load("POST", APIs.apiSigns).asString(),
                new SimpleIon.RequestCallback<String>() {
                    @Override
                    public void onRequestComplete(String result) {
                        Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        mListView = (ListView) v.findViewById(R.id.listview);
        mLLHongbao = (LinearLayout) v.findViewById(R.id.ll_hongbao);
        mLLYue = (LinearLayout) v.findViewById(R.id.ll_yue);
    }
    /**
     * Created in setHeaderView, so it exists only after user details have loaded; the photo click
     * that starts selection is installed at the same time, which is what keeps the photo cases in
     * onActivityResult from running before it exists.
     */
    private PhotoSelectedInFragmentHelper mPhotoSelectedHelper;

    private void setHeaderView() {
        mPhotoSelectedHelper = new PhotoSelectedInFragmentHelper(this);
        // The avatar URL is the host, folder and file name joined as they are; the placeholder
        // shows while loading and on failure, and the image is resized to 160 by 160.
        Picasso.with(getActivity()).load(APIs.HOST+mUser.PhotoFolder+mUser.Photo)
                .placeholder(R.mipmap.pic_1)
                .error(R.mipmap.pic_1).resize(160, 160).into(mImageView);
        mName.setText(mUser.NickName);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoSelectedHelper.imageSelection();
            }
        });


    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and the result code must match, so a child that returns KILLME for
        // a different request has no effect here.
        if(requestCode == KILLME  && resultCode == KILLME){
            getActivity().finish();
        }
        if(requestCode == Refresh  && resultCode == Refresh){
            initData();
        }

        if (resultCode == Activity.RESULT_OK) {

            // 3000/2000: image captured or picked, 4000: crop finished
            switch (requestCode) {
                case 3000:
                case 2000:
                    // A picked image arrives as a URI in data, while a camera capture returns no
                    // data, so the helper's own capture URI is cropped instead; either way the
                    // crop is 200 by 200.
                    if (data != null)
                        mPhotoSelectedHelper.cropImageUri(data.getData(), 200, 200);
                    else mPhotoSelectedHelper.cropImageUri(mPhotoSelectedHelper.getCaptureUri(), 200, 200);
                    break;
                case 4000:
                    String cropPath = mPhotoSelectedHelper.getCropPath();
                    KLog.d("cropPath="+cropPath);

                    // The upload happens only when the crop produced a file on disk; a cancelled
                    // or failed crop leaves the avatar unchanged.
                    File cropFile = new File(cropPath);
                    if (cropFile != null && cropFile.exists())
                        uploadAvatar(cropFile);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void initData(){
        // Fetches the user details as a DataResult list and uses only the first element; an empty
        // list leaves mUser as it was, and a non-null user redraws the header and replaces the
        // cached account.
        SimpleIon.createRequestFuture(getActivity(), Ion.with(this).load(APIs.apiUserDetails).as(
                new TypeToken<DataResult<User>>() {
                }), new SimpleIon.RequestCallback<List<User>>() {
            @Override
            public void onRequestComplete(List<User> result) {
                if (result.isEmpty()) return;
                mUser = result.get(0);
                if(mUser!= null){
                    setHeaderView();
                    AccountData.saveSafeAccount(getActivity(),mUser);
                }
            }
        },false);
    }
    void uploadAvatar(File file) {
        // Sends the cropped file as a multipart part named image with a generic binary content
        // type.
        ResponseFuture<DataResult<SendResult>>uploadRequest =
                Ion.with(this)
                        .load(APIs.apiUpdateUserPhoto)
                        .setMultipartFile("image", "application/octet-stream", file)
                        .as(new TypeToken<DataResult<SendResult>>() {
                        });

        SimpleIon.createRequestFuture(getActivity(),uploadRequest, new SimpleIon.RequestCallback<List<SendResult>>() {
            @Override
            public void onRequestComplete(List<SendResult> result) {

                // The reply's message is always shown; the photo name is updated and saved only
                // when the server returned a file name, and the header is redrawn in both cases.
                if(!result.isEmpty()){
                    SendResult jsonResult = result.get(0);
                    Toast.makeText(getActivity(), jsonResult.errmsg + "...", Toast.LENGTH_SHORT).show();

                    if (!TextUtils.isEmpty(jsonResult.file)) {
                    mUser.Photo = jsonResult.file;
                        AccountData.saveSafeAccount(getActivity(),mUser);
                    }
                    setHeaderView();

                }


            }
        });
    }
    public void getMyWallet() {
        // The wallet is fetched with GET; an empty result leaves both texts untouched.
        SimpleIon.createRequestFuture(getActivity(),
                Ion.with(getActivity())
                        .load("GET", APIs.getMyWallet)
                        .as(new TypeToken<DataResult<Wallet>>() {
                        }),
                new SimpleIon.RequestCallback<List<Wallet>>() {
                    @Override
                    public void onRequestComplete(List<Wallet> result) {
                        if (result.isEmpty()) return;
                        Wallet wallet = result.get(0);
                        // Money is divided by 100 for display, so 1234 shows as 12.34.
                        float yue = wallet.Money / 100f;
                        mYue.setText(yue+"");
                        mHongbao.setText(wallet.Score);
                    }
                });
    }

    /**
     * 私有内部类ListItem
     */
    private class ListItem {
        public int iconRes;
        public String text;
        /**
         * Target activity for the row; the click listener compares it against specific classes to
         * decide how the screen is started.
         */
        public Class<?> aClass;

        public ListItem(int iconRes, String text, Class<?> aClass) {
            this.iconRes = iconRes;
            this.text = text;
            this.aClass = aClass;
        }
    }

    /**
     * 私有内部类ListAdapter
     */
    private class ListAdapter extends ArrayAdapter<ListItem> {
        int resourceId = R.layout.item_list_user;
        int textResId = R.id.content;
        int iconResId = R.id.item_icon;
        Context mContext;

        public ListAdapter(Context context, List<ListItem> objects) {
            // Passes 0 as the layout because getView inflates item_list_user itself.
            super(context, 0, objects);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            // Reuses a recycled row when the list offers one and rebinds only the text and icon,
            // so rows carry no other per-item state.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(resourceId, parent, false);
            } else {
                view = convertView;
            }
            TextView text = (TextView) view.findViewById(textResId);
            ImageView icon = (ImageView) view.findViewById(iconResId);
            ListItem item = getItem(position);
            text.setText(item.text);

            icon.setImageResource(item.iconRes);

            return view;
        }
    }
}

/*
 * Lets the signed-in user edit their profile, shown as eight text rows built from a User loaded
 * through AccountData. Tapping a row opens either a text dialog or a location picker. Each writes
 * into the user's fields, then calls initList to rebuild the row strings and notifyDataSetChanged
 * to redraw. The commit button sends the whole user in two independent POST requests and sets the
 * result code UserFragment.Refresh. Row positions are tied to the add order in initList, so the
 * switch cases in onItemClick and search must change with it.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.socks.library.KLog;
import com.mimefen.dateselector.widget.LocationSelectorDialogBuilder;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.AccountData;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.User;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.ui.fragment.UserFragment;
import com.jalleto.earthnanny.util.CookieUtils;
import com.jalleto.earthnanny.util.SimpleIon;

import java.util.ArrayList;
import java.util.List;

public class EditUserDataActivity extends BaseActivity {

    private ListView mListView;
    private User user;
    private ListViewAdapter listViewAdapter;
    /**
     * One label string per row, in the order initList adds them. Position 0 is the account, 1 the
     * name, and so on up to 7 for WeChat/QQ.
     */
    private List<String> strings = new ArrayList<>();
    private Button mButton;
    private EditText et_search;

    /**
     * Created on the first tap of the region row and reused afterwards, so its save listener is
     * registered only once.
     */
    private LocationSelectorDialogBuilder locationBuilder;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edituserdata);
        mListView = (ListView) findViewById(R.id.listview);
        mButton = (Button) findViewById(R.id.btn_commit);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.d();
                // The requests run asynchronously. setResult runs right after they are queued, not
                // after they complete, and the activity stays open.
                updateUser(user);
                setResult(UserFragment.Refresh);
            }
        });

        // Must load before initList, which reads the user's fields to build the rows.
        user = AccountData.loadAccount(this);

        initList();

        listViewAdapter = new ListViewAdapter();

        mListView.setAdapter(listViewAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0, the account name, is not editable. Position 6, the region, uses the
                // location picker. Every other row uses the text dialog.
                switch (position) {
                    case 0:
                        break;
                    default:
                        if (position == 6) {
                            if (null == locationBuilder) {
                                locationBuilder = LocationSelectorDialogBuilder.getInstance(EditUserDataActivity.this);
                                locationBuilder.setOnSaveLocationLister(new LocationSelectorDialogBuilder.OnSaveLocationLister() {
                                    @Override
                                    public void onSaveLocation(String location, String provinceId, String cityId) {
                                        // Only the location string is kept. Rebuilding the rows
                                        // makes the region row show it straight away.
                                        user.Addr = location;
                                        initList();
                                        listViewAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            locationBuilder.show();
                        } else {
                            search(position);
                        }
                        break;
                }
            }
        });

    }

    private void updateUser(User user) {
        // Cookies are cleared before either request is built, so both go out without stored
        // cookies.
        CookieUtils.clearCookie(this);

        // The first request posts the profile detail fields. QQ is an int, so it is joined with ""
        // to become a string; for example 0 is sent as "0".
        SimpleIon.createRequestFuture(this,
                Ion.with(this)
                        .load("Post", APIs.apiUpdateUserInfo)
                        .setBodyParameter("InfoId", user.InfoId)
                        .setBodyParameter("UserId", user.UserId)
                        .setBodyParameter("Addr", user.Addr)
                        .setBodyParameter("Zip", user.Zip)
                        .setBodyParameter("Tel", user.Tel)
                        .setBodyParameter("Mob", user.Mob)
                        .setBodyParameter("TrueName", user.TrueName)
                        .setBodyParameter("Mark", user.Mark)
                        .setBodyParameter("Photo", user.Photo)
                        .setBodyParameter("Addr2", user.Addr2)
                        .setBodyParameter("QQ", user.QQ + "")
                        .setBodyParameter("Email", user.Email)
                        .setBodyParameter("PhotoFolder", user.PhotoFolder)
                        .asString(),
                new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object result) {
                        Toast.makeText(EditUserDataActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        KLog.d("EditInfoACtivity", (String) result);
                    }

                });


        // The second request posts the account fields, with localPwd sent as UserPwd and the
        // numeric counters turned into strings. The two requests are not ordered against each
        // other, and each callback shows its own toast.
        SimpleIon.createRequestFuture(this,
                Ion.with(this)
                        .load("Post", APIs.apiUpdate)
                        .setBodyParameter("PhotoFolder", user.PhotoFolder)
                        .setBodyParameter("presenterCode", user.presenterCode)
                        .setBodyParameter("UserId", user.UserId)
                        .setBodyParameter("UserName", user.UserName)
                        .setBodyParameter("UserPwd", user.localPwd)
                        .setBodyParameter("RegDt", user.RegDt)
                        .setBodyParameter("NickName", user.NickName)
                        .setBodyParameter("Sex", user.Sex)
                        .setBodyParameter("LastLogDt", user.LastLogDt)
                        .setBodyParameter("LogonTimes", user.LogonTimes+"")
                        .setBodyParameter("UserSN", user.UserSN+"")
                        .setBodyParameter("Status", user.Status+"")
                        .setBodyParameter("Reference", user.Reference)
                        .asString(),
                new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object result) {
                        Toast.makeText(EditUserDataActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        KLog.d("EditInfoACtivity", (String) result);
                    }
                });

    }

    /**
     * Clearing first keeps exactly eight rows on each rebuild. A null field is concatenated as the
     * text "null", for example "邮箱:null".
     */
    private void initList() {
        strings.clear();
        strings.add("账号:" + user.UserName);
        strings.add("姓名:" + user.NickName);
        strings.add("地址:" + user.Addr2);
        strings.add("公司名称:" + user.Mark);
        strings.add("邮箱:" + user.Email);
        strings.add("电话:" + user.Mob);
        strings.add("地区:" + user.Addr);
        strings.add("微信/QQ:" + user.QQ);
    }

    /**
     * Builds a fresh dialog on each tap. et_search is overwritten with the new dialog's EditText,
     * so the positive button reads the field from the dialog now showing.
     */
    private void search(final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialogview, null);
        dialog.setView(view);
        et_search = (EditText) view.findViewById(R.id.searchC);
        // Row 7 holds the int QQ value, so it gets a numeric keyboard to match the parseInt below.
        if (position == 7) {
            et_search.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        dialog.setPositiveButton("更改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String searchC = et_search.getText().toString();
                // The cases follow initList's row order, so the text entered is stored in the
                // field that row shows.
                switch (position) {
                    case 1:
                        user.NickName = searchC;
                        break;

                    case 2:
                        user.Addr2 = searchC;
                        break;

                    case 3:
                        user.Mark = searchC;
                        break;

                    case 4:
                        user.Email = searchC;
                        break;

                    case 5:
                        user.Mob = searchC;
                        break;
                    case  6:
                        user.Addr = searchC;
                        break;

                    case 7:
                        // Empty or out-of-range input leaves the value unchanged
                        try {
                            user.QQ = Integer.parseInt(searchC);
                        } catch (NumberFormatException e) {
                        }
                        break;

                    default:
                        break;
                }

                // Rebuilding the strings and then notifying is what makes the edited value appear
                // in its row.
                initList();
                listViewAdapter.notifyDataSetChanged();

            }
        });

        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.show();

    }

    /**
     * Reads the activity's strings list directly, so initList's rebuild plus notifyDataSetChanged
     * is all it needs to refresh.
     */
    private class ListViewAdapter extends BaseAdapter {

        int resourceId = R.layout.item_list_user;
        int textResId = R.id.content;
        int iconResId = R.id.item_icon;

        @Override
        public int getCount() {
            return strings.size();
        }

        @Override
        public Object getItem(int position) {
            return strings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null)
                convertView = getLayoutInflater().inflate(resourceId, parent,false);
            TextView textView = (TextView) convertView.findViewById(textResId);
            textView.setPadding(15,15,15,15);
            textView.setText(strings.get(position));

            ImageView icon = (ImageView) convertView.findViewById(iconResId);
            // The icon in the row layout is hidden for every row.
            icon.setVisibility(View.GONE);

            // Only the first row, the account name that can't be edited, gets the primary colour.
            if (position == 0) {
                textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            return convertView;
        }
    }

}

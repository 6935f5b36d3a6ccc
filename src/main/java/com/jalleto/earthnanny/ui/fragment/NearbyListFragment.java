/*
 * Shows a paged, pull-to-refresh list of products near the location passed in as the "lat" and
 * "lon" arguments. onViewCreated stores the coordinates, initListView wires refresh and load-more
 * and installs the adapter, and then page 0 is requested. Each response is appended to products,
 * which the adapter reads. Refresh clears that list and restarts at page 0, while load-more asks
 * for the next page. Tapping a row's location icon opens a map for that product, and tapping the
 * row itself opens its detail screen.
 */
package com.jalleto.earthnanny.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.markmao.pulltorefresh.widget.XListView;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.Product;
import com.jalleto.earthnanny.ui.activity.ProductItemActivity;
import com.jalleto.earthnanny.ui.activity.ShowMapActivity;
import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;
import com.jalleto.earthnanny.util.SimpleIon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NearbyListFragment extends BaseFragment {

  private XListView mListView;
  private NearbyListAdapter nearbyListAdapter;
  /**
   * Coordinates copied once from the arguments; every page request sends these same values.
   */
  private String lat="",lon="";
  private List<Product> products = new ArrayList<>();
  /**
   * Next page number to request; reset to 0 by refresh and advanced by one per load-more.
   */
  private int pageIndex = 0;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_nearby_list, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    lat = getArguments().getString("lat");
    lon=getArguments().getString("lon");
    initListView();
    getData(pageIndex);
  }
  private void initListView(){
    // Relies on getView, so it only works after onCreateView has returned, which is why it runs
    // from onViewCreated.
    mListView = (XListView) getView().findViewById(R.id.listview);
    mListView.setPullRefreshEnable(true);
    mListView.setPullLoadEnable(true);
    mListView.setAutoLoadEnable(true);
    mListView.setXListViewListener(new XListView.IXListViewListener() {
      @Override
      public void onRefresh() {
        products.clear();
        // The list is cleared and the adapter notified before the request, so old rows disappear
        // instead of mixing with the new page 0.
        nearbyListAdapter.notifyDataSetChanged();
        pageIndex=0;
        getData(pageIndex);
      }

      @Override
      public void onLoadMore() {
        pageIndex++;
        getData(pageIndex);
      }
    });
    nearbyListAdapter = new NearbyListAdapter();
    mListView.setAdapter(nearbyListAdapter);
  }
  /**
   * Seven rows per page. categoryId, key and addr are sent as blank query values, and the
   * parameter shadows the pageIndex field.
   */
  private void getData(int pageIndex){
    SimpleIon.createRequestFuture(getActivity(),Ion.with(this).load("GET",APIs.apiGetProducts)
            .addQuery("pageSize",7+"")
            .addQuery("pageIndex",pageIndex+"")
            .addQuery("categoryId","")
            .addQuery("key","")
            .addQuery("addr","")
            .addQuery("order","d1")
            .addQuery("lat",lat)
            .addQuery("lon",lon)
            .addQuery("type","1")
            .as(new TypeToken<DataResult<Product>>(){}),new SimpleIon.RequestCallback() {
      @Override
      public void onRequestComplete(Object object) {
        // Rows are appended before the spinners stop, so a load-more page appears under the rows
        // already shown.
        products.addAll((List<Product>) object);
        nearbyListAdapter.notifyDataSetChanged();
        onLoad();
      }
    });
  }

  private class NearbyListAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return products.size();
    }

    @Override
    public Object getItem(int i) {
      return products.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
      ViewHolder holder;
      if (view == null) {
        holder = new ViewHolder();
        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_nearby, null);
        holder.dingwei= (ImageView) view.findViewById(R.id.dingwei);
        holder.textContent = (TextView) view.findViewById(R.id.text_content);
        holder.textTime = (TextView) view.findViewById(R.id.text_time);
        holder.textDistance= (TextView) view.findViewById(R.id.text_distance);
        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }
      holder.textContent.setText(products.get(position).pTitle);
      holder.textTime.setText(products.get(position).pStartDt);
      String distance="";
      // An empty or "0" distance shows 0. Otherwise everything after the first dot is dropped, so
      // "12.85" shows 12: it is truncated, not rounded. A value with no dot is shown whole.
      if(TextUtils.isEmpty(products.get(position).pDis)||products.get(position).pDis.equals("0")){
        distance="0";}else{
      distance=products.get(position).pDis.split("\\.")[0];
      }
      holder.textDistance.setText("距离："+distance+"KM");
      // Listeners are rebound on every call, so recycled rows act on the product now at this
      // position.
      holder.dingwei.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(getActivity(), ShowMapActivity.class);
          intent.putExtra("title",products.get(position).pTitle);
          // The map receives the product's own coordinates, not the search location held by the
          // fragment.
          intent.putExtra("lat",products.get(position).pLat);
          intent.putExtra("lon",products.get(position).pLon);
          startActivity(intent);
        }
      });

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(getActivity(), ProductItemActivity.class);
          // The whole Product goes into the intent under "p", which compiles only because Product
          // is Serializable or Parcelable.
          intent.putExtra("p", products.get(position));
          startActivity(intent);
        }
      });
      return view;
    }

    class ViewHolder {
      ImageView dingwei;
      TextView textContent;
      TextView textTime;
      TextView textDistance;
    }
  }
  /**
   * Both stops run because the same callback ends either a refresh or a load-more. The null check
   * covers a call made before initListView has assigned the view.
   */
  private void onLoad() {
    if (mListView != null) {
      mListView.stopRefresh();
      mListView.stopLoadMore();
      mListView.setRefreshTime(getTime());
    }
  }
  @SuppressLint("SimpleDateFormat")
  private String getTime() {
    // Returns the current month, day, hour and minute for the refresh-time label, formatted with
    // the China locale.
    return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
  }
}

/*
 * Wraps an Ion ResponseFuture so that one callback handles progress, errors and unwrapping.
 * createRequestFuture shows an indeterminate ProgressDialog when asked, then registers this object
 * as the response callback. onCompleted dismisses the dialog and shows a toast for transport
 * errors, missing results or a DataResult whose code is not 1. It opens the unauthorized dialog on
 * HTTP 401 and otherwise passes the payload to the RequestCallback. Each instance owns one dialog
 * and one callback, so the static helpers build a fresh instance for every request.
 */
package com.jalleto.earthnanny.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.future.ResponseFuture;
import com.jalleto.earthnanny.data.model.DataResult;

/**
 * 网络请求回调封装类
 */
public class SimpleIon implements FutureCallback {
    /**
     * A null context makes both createRequestFuture and onCompleted do nothing.
     */
    Context mContext;
    ProgressDialog mProgress;
    RequestCallback mRequestCallback;
    /**
     * 接口
     */
    public interface RequestCallback<T>{
        void onRequestComplete(T object);
    }

    /**
     * 创建一个网络链接
     * @param context   上下文
     * @param responseFuture    网络请求
     */
    public static void createRequestFuture(Context context, ResponseFuture responseFuture){
        // Passes no callback, so only the loading dialog and the error toasts take effect.
        createRequestFuture(context,responseFuture,null);
    }

    /**
     * 创建一个网络请求
     * @param context   上下文
     * @param responseFuture    网络请求
     * @param requestCallback   网络成功回调接口
     */
    public static void createRequestFuture(Context context, ResponseFuture responseFuture, RequestCallback requestCallback){
        createRequestFuture(context,responseFuture,requestCallback,true);
    }

    /**
     * 创建一个网络请求
     * @param context   上下文
     * @param responseFuture    网络请求
     * @param requestCallback   网络成功回调接口
     * @param isShowLoading 是否显示开始的加载对话框
     */
    public static void createRequestFuture(Context context, ResponseFuture responseFuture
            , RequestCallback requestCallback, boolean isShowLoading){
        SimpleIon ion = new SimpleIon(context,requestCallback);
        ion.createRequestFuture(responseFuture,isShowLoading);
    }

    private SimpleIon(){}

    /**
     * 一个简单的获取网络请求的类
     * @param context   上下文
     * @param requestCallback   回调实体
     */
    public SimpleIon(Context context,RequestCallback requestCallback){
        this.mContext = context;
        this.mRequestCallback = requestCallback;
    }


    /**
     * 创建一个链接到requestFuture的链接
     * @param future    网络请求
     */
    public void createRequestFuture(ResponseFuture future, boolean isShowLoading){
        // With a null context the future never gets this callback, so its outcome is not handled
        // here.
        if(mContext!=null){
            // The dialog is created once per instance and reused if this method is called again.
            if(mProgress==null){
                mProgress = new ProgressDialog(mContext);
            }
            // A dialog that is already visible is left alone rather than shown twice.
            if(!mProgress.isShowing()&&isShowLoading){
                mProgress.setIndeterminate(true);
                mProgress.show();
            }
            // withResponse makes Ion deliver a Response wrapper, which onCompleted expects. Any
            // other result type falls to the generic error toast.
            future.withResponse().setCallback(this);
        }
    }
    @Override
    public void onCompleted(Exception e, Object result) {
        if(mContext!=null){
            if(mProgress!=null&&mProgress.isShowing()){
                mProgress.cancel();
            }
            if(e==null) {
                if(result instanceof  Response){
                    Response response = (Response) result;
                    if(response==null){
                        Toast.makeText(mContext, "请检查网络连接...", Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    // A 401 ends handling here, and the callback is not called.
                    if (response.getHeaders().code() == 401) {
                        CommonDialog.showUnautorized(mContext);
                    } else {
                        if(response.getResult()==null){
                            Toast.makeText(mContext, "出错啦......", Toast.LENGTH_SHORT).show();
                            return ;
                        }
                        if(response.getResult() instanceof DataResult){
                            DataResult dataResult = (DataResult) response.getResult();
                            // For example, code 0 shows dataResult.message and stops. Code 1 with
                            // a non-null result hands only that inner result to the callback.
                            if(dataResult.code!=1){
                                Toast.makeText(mContext, dataResult.message, Toast.LENGTH_SHORT).show();
                                return ;
                            }else{
                                // A successful DataResult whose result is null is dropped with no
                                // toast and no callback.
                                if(dataResult.result==null){
                                    return ;
                                }
                                if(mRequestCallback!=null){
                                    mRequestCallback.onRequestComplete(dataResult.result);
                                    return;
                                }
                            }
                        }
                        // Payloads that are not DataResult reach the callback unchanged.
                        if(mRequestCallback!=null){
                            mRequestCallback.onRequestComplete(response.getResult());
                        }
                    }
                }else{
                    Toast.makeText(mContext, "出错啦...", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "请检查网络连接..." + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

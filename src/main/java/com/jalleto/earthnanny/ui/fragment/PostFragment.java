/*
 * Collects a title, content and at most one photo, then uploads them as one multipart request and
 * closes the host activity. onActivityCreated binds the views and builds the photo helper. Tapping
 * the empty image slot asks the helper to start photo selection, and onActivityResult stores the
 * chosen file path in mPhotoPath and shows a preview. The delete icon clears that path, and
 * publish attaches the file only while the path is non-empty. Publishing needs both text fields to
 * be non-empty.
 */
package com.jalleto.earthnanny.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.SendResult;
import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;
import com.jalleto.earthnanny.util.PhotoSelectedInFragmentHelper;
import com.jalleto.earthnanny.util.SimpleIon;

import java.io.File;
import java.util.List;

/**
 * Posts a title, content and an optional image.
 */

public class PostFragment extends BaseFragment {
    EditText mTitleEdit;
    EditText mContentEdit;
    ImageView mImageView;
    ImageView mDeleteImage;
    Button mPublish;
    /**
     * Created after initView; this works because initView uses it only inside click listeners,
     * which run later.
     */
    PhotoSelectedInFragmentHelper mPhotoSelectedHelper;
    /**
     * Path of the selected image file, where null or empty means no image. It decides both whether
     * the slot opens selection and whether an image is uploaded.
     */
    String mPhotoPath;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post,container,false);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        mPhotoSelectedHelper=new PhotoSelectedInFragmentHelper(this);
    }

    private void initView() {
        mTitleEdit = (EditText)getView().findViewById(R.id.titleEdit);
        mContentEdit = (EditText)getView().findViewById(R.id.contentEdit);
        mImageView = (ImageView)getView().findViewById(R.id.addImage);
        mDeleteImage=(ImageView)getView().findViewById(R.id.delete);
        mPublish = (Button)getView().findViewById(R.id.publish);

        mPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = mTitleEdit.getText().toString();
                String content=mContentEdit.getText().toString();

                // Both fields are checked as typed, without trimming, so text made only of spaces
                // counts as filled.
                if(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(title)){
                    publish(title,content);
                }else {
                    Toast.makeText(getActivity(),"标题或者内容不能为空...",Toast.LENGTH_SHORT).show();
                }

            }
        });

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Selection starts only when no photo is held; replacing a photo takes a tap on the
               // delete icon first.
               if(TextUtils.isEmpty(mPhotoPath)){
                   mPhotoSelectedHelper.imageSelection();
               }
            }
        });

        mDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the path is what keeps the image out of the next upload; the
                // placeholder and the hidden icon only mirror that.
                mPhotoPath=null;
                mImageView.setImageResource(R.drawable.ic_plus_camera);
                mDeleteImage.setVisibility(View.GONE);
            }
        });
    }

    private void publish(String title,String content){
        // The request body is multipart form data, with the two texts sent under the Title and
        // Content part names.
        Builders.Any.M mBuilder = Ion.with(this).load(APIs.apiPost)
                .setMultipartContentType("multipart/form-data");
        mBuilder.setMultipartParameter("Title",title);
        mBuilder.setMultipartParameter("Content",content);

        if(!TextUtils.isEmpty(mPhotoPath)){
            File file = new File(mPhotoPath);
            // The file goes under the "image" part name; without a path the form holds only the
            // two text parts.
            mBuilder.setMultipartFile("image","multipart/form-data",file);
        }

        SimpleIon.createRequestFuture(getActivity(),mBuilder.as(new TypeToken<DataResult<SendResult>>(){}),new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                // Only the first result's errmsg is shown, and nothing is shown if the list is
                // empty.
                List<SendResult> sendResults= (List<SendResult>) object;
                if(!sendResults.isEmpty()){
                    SendResult sendResult=sendResults.get(0);
                    Toast.makeText(getActivity(),sendResult.errmsg+"...",Toast.LENGTH_SHORT).show();
                }
                // The host activity is given RESULT_OK and closed after every completed request,
                // whatever the message said.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves mPhotoPath and the preview unchanged.
        if(resultCode==Activity.RESULT_OK){
            // Code 2000 is treated as a camera capture, whose file path the helper kept. Code 3000
            // is treated as a gallery pick, whose content URI arrives in data and is turned into a
            // path by the helper.
            if (requestCode== 2000) {
                mPhotoPath=mPhotoSelectedHelper.getCapturePath();
                if(!TextUtils.isEmpty(mPhotoPath)){
                    // Ion decodes the preview asynchronously, and it is shown only when loading
                    // succeeded; the delete icon appears along with it.
                    Ion.with(this).load(mPhotoPath).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if(e==null){
                                mImageView.setImageBitmap(result);
                                mDeleteImage.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            } else if(requestCode==3000) {
                // A pick that returns no intent is ignored.
                if(data!=null){
                    mPhotoPath=mPhotoSelectedHelper.getPickPath(getActivity(),data.getData());
                    if(!TextUtils.isEmpty(mPhotoPath)){
                        Ion.with(this).load(mPhotoPath).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap result) {
                                if(e==null){
                                    mImageView.setImageBitmap(result);
                                    mDeleteImage.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}

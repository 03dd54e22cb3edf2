package com.kwai.yoda.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class URLImageView extends SimpleDraweeView {

    public URLImageView(Context context) {
        super(context);
    }

    /**
     * bind the fresco image which the url point out to itself
     *
     * @param url image url, or null to clear the controller
     */
    public void bindUrl(@Nullable String url) {
        // A null url detaches any image. A non-null one loads at full size with no listener.
        if (url == null) {
            setController(null);
        } else {
            // Uri.parse does not validate, so a malformed url only fails when the image is loaded.
            bindUri(Uri.parse(url), 0, 0, null);
        }
    }

    /**
     * bind the fresco image which the uri point out to itself
     *
     * @param uri the uri of the fresco image
     * @param targetWidth the target width of the fresco image that ImageView need
     * @param targetHeight the target height of the fresco image that ImageView need
     * @param listener listener for fresco image load finish event
     * @return ImageRequest
     */
    public ImageRequest bindUri(@NonNull Uri uri, int targetWidth, int targetHeight,
                                ControllerListener listener) {
        ImageRequest request = bindUriRequest(uri, targetWidth, targetHeight);
        PipelineDraweeControllerBuilder ctrlBuilder = buildControllerBuilderByRequest(listener, request);
        setController(ctrlBuilder.build());
        return request;
    }

    public ImageRequest bindUriRequest(@NonNull Uri uri, int targetWidth, int targetHeight) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // Resizing applies only when both sizes are positive. Otherwise the image decodes at its
        // own size.
        if (targetWidth > 0 && targetHeight > 0) {
            builder.setResizeOptions(new ResizeOptions(targetWidth, targetHeight));
        }
        return builder.build();
    }

    public PipelineDraweeControllerBuilder buildControllerBuilderByRequest(ControllerListener<ImageInfo> listener,
                                                                           ImageRequest request) {
        // Passing the current controller lets Fresco reuse it instead of allocating a new one on
        // every bind.
        return Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setImageRequest(request)
                .setControllerListener(obtainListener(listener));
    }

    /**
     * Subclasses can override this to wrap or replace the listener. Here it is passed through as
     * is, null included.
     */
    public ControllerListener<ImageInfo> obtainListener(ControllerListener<ImageInfo> listener) {
        return listener;
    }
}

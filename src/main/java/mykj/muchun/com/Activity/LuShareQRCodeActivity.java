/*
 * Shows an image loaded from the "content" intent extra and can save a view as a JPEG file.
 * setupSubviews loads the image with Glide and bypasses both its memory and disk caches. viewShot
 * renders a view onto a bitmap pre-filled with the theme highlight colour and hands it to
 * compressAndGenImage, which writes quality-70 JPEG bytes to the given path. mQRCodePath is a
 * millisecond-timestamped name under the thumbnail directory, so separate launches get separate
 * file names.
 */
package mykj.muchun.com.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import mykj.muchun.com.R;
import mykj.muchun.com.Tools.LuFileManager;
import mykj.muchun.com.Tools.LuLog;

public class LuShareQRCodeActivity extends LuBasicActivity {

    public String mQRCodePath = null;
    private String content = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lu_share_qrcode);
        applayCustomActionBar(getString(R.string.create_file_2_qrcode));
        translucentStatusBar();

        Intent intent = getIntent();
        content  = intent.getStringExtra("content");

        mQRCodePath = LuFileManager.THUMB_FILE_PATH +"/"+ System.currentTimeMillis() +".jpg";

        setupSubviews();
    }

    @Override
    public void willEnterEditMode(boolean bIsInEditMode) {

    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        bindContentWindowInsets(1);

        ImageView imageView = findViewById(R.id.qrcode_imageview);
        // Skipping both caches makes each launch load the content again rather than reuse a stored
        // copy.
        Glide.with(this)
                .load(content)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);

    }

    public void viewShot(View view,String path) {
        if (view == null) {
            LuLog.d(TAG,"view is null");
            return;
        }
        LuLog.d(TAG,"viewShot");
        // The view must already be laid out: Android's createBitmap throws for a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //创建位图，用于存放截图内容
        int backgroundColor = ContextCompat.getColor(m_context,R.color.theamHighlightColor);
        // Fills the bitmap pixel by pixel, so a 1000x1000 view costs one million setPixel calls.
        // Transparent areas of the view then show this colour, since JPEG stores no alpha.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                bitmap.setPixel(x,y,backgroundColor);
            }
        }
        Canvas canvas = new Canvas(bitmap);
        //使得view将内容绘制到canvas中，canvas再保存到bitmap中
        view.draw(canvas);

        // A write failure is only logged, and the caller gets no signal that the file is missing.
        try {
            compressAndGenImage(bitmap,path);
            LuLog.d(TAG,"--->截图保存地址："+path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //压缩为JPEG并保存到指定路径
    public void compressAndGenImage(Bitmap image, String imagePath) throws IOException {

        // The whole JPEG is built in memory first, and only then is the file opened and written.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 70;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        //create a file to write bitmap data
        FileOutputStream fileOutputStream = new FileOutputStream(imagePath);
        try {
            fileOutputStream.write(baos.toByteArray());
            LuLog.d(TAG,"compressAndGenImage--->文件大小："+baos.size()+"，压缩比例："+options);

            fileOutputStream.flush();
        } finally {
            fileOutputStream.close();
        }
    }
}

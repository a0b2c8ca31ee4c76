/*
 * The screen reads the "position" and "path" extras, decodes the photo (downsampled when it comes
 * from a file), and fills the filter, sticker and font lists. Once laid out, editLayout is resized
 * to the photo's proportions; it holds the image, with each sticker and text added as a draggable
 * child view. Save renders editLayout, scaled up or down to the photo's pixel size, into a
 * timestamped JPEG. That file replaces the item at position in MyApplication's selected images,
 * and imagesChanged is raised.
 */
package com.Video.Magic.v.FlyVideo.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.model.FontItem;
import app.media.model.ImageItem;
import app.media.storage.MediaFolders;
import app.ui.adapter.ColorFilterAdapter;
import app.ui.adapter.FontSpinnerAdapter;
import app.ui.adapter.StickerAdapter;
import app.ui.callback.StickerListener;
import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.R;
import com.Video.Magic.v.FlyVideo.view.CustomViews.FontHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Edits one photo of the selection: a colour filter, stickers and text laid over it. Save writes
 * the result to a new file that takes the photo's place in the selection.
 */
public class EditImage_Activity extends AppCompatActivity implements StickerListener {

    /**
     * This caps the longest side of a decoded file. decodeFile keeps doubling the sample size
     * until the side fits; a 4000-pixel side gives 4000, 2000, 1000, so the sample is 4. Drawable
     * resources are decoded without this cap.
     */
    static final int MAX_SIZE = 1080;

    MyApplication app;
    /**
     * This is the index in the selection that save replaces; it is 0 when the extra is missing.
     */
    int position;
    /**
     * The photo's size sets both the edit layout's proportions and the pixel size of the saved
     * output.
     */
    Bitmap photo;
    /**
     * editArea is the space available on screen, and editLayout sits inside it at the photo's
     * shape.
     */
    FrameLayout editArea, editLayout;
    ImageView editImage;
    EditText textInput;
    Spinner fontSpinner;
    /**
     * The fonts are filled in the same order the spinner shows them, so the spinner's selected
     * index maps straight into this list.
     */
    ArrayList<FontItem> fonts = new ArrayList<>();

    /**
     * Lets the user drag a sticker or text to another place.
     */
    private final View.OnTouchListener dragListener = new View.OnTouchListener() {
        // These hold the offset between the finger and the view's translation at touch-down. Every
        // sticker and text view shares this one listener, so the offset is reset on each
        // ACTION_DOWN.
        float startX, startY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // For example, a raw x of 500 with a translation of 100 gives startX = 400; moving
                // the finger to 550 then sets the translation to 150, so the view does not jump.
                startX = event.getRawX() - view.getTranslationX();
                startY = event.getRawY() - view.getTranslationY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                view.setTranslationX(event.getRawX() - startX);
                view.setTranslationY(event.getRawY() - startY);
            }
            // Consuming every event keeps the MOVE events arriving for the rest of the gesture.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        app = MyApplication.getInstance();

        editArea = findViewById(R.id.fl_edit_area);
        editLayout = findViewById(R.id.fl_edit);
        editImage = findViewById(R.id.iv_edit_image);
        textInput = findViewById(R.id.et_text);
        fontSpinner = findViewById(R.id.sp_font);

        // The path extra is a file path, or a drawable id for pictures without a file
        position = getIntent().getIntExtra("position", 0);
        Object path = getIntent().getExtras().get("path");
        String imagePath;
        if (path instanceof Integer) {
            photo = BitmapFactory.decodeResource(getResources(), (Integer) path);
            // An android.resource address is built from the id, so ColorFilterAdapter receives a
            // string in both cases.
            imagePath = "android.resource://" + getPackageName() + "/" + path;
        } else {
            imagePath = (String) path;
            photo = decodeFile(imagePath);
        }
        // A missing or undecodable file gives null; the screen then closes right away so nothing
        // else touches the photo.
        if (photo == null) {
            Toast.makeText(this, R.string.edit_load_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        editImage.setImageBitmap(photo);
        // The edited area takes the photo's shape
        editArea.post(new Runnable() {
            @Override
            public void run() {
                fitEditLayout();
            }
        });

        RecyclerView filterList = findViewById(R.id.rv_filters);
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(new ColorFilterAdapter(this, imagePath, editImage));

        RecyclerView stickerList = findViewById(R.id.rv_stickers);
        // Sticker cells are a quarter of the screen wide, four to a row
        stickerList.setLayoutManager(new GridLayoutManager(this, 4));
        // The activity serves both as the context and as the StickerListener that receives taps.
        stickerList.setAdapter(new StickerAdapter(this, this));

        try {
            String[] names = getAssets().list("fonts");
            for (String name : names) {
                // The folder also holds the fonts' licence
                if (!name.endsWith(".ttf") && !name.endsWith(".otf"))
                    continue;
                int dot = name.lastIndexOf('.');
                // The extension is dropped for the shown name, so "Roboto.ttf" appears as "Roboto"
                // with the path "fonts/Roboto.ttf"; a name whose only dot is at index 0 is kept
                // whole.
                fonts.add(new FontItem(dot > 0 ? name.substring(0, dot) : name, "fonts/" + name));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        fontSpinner.setAdapter(new FontSpinnerAdapter(this, fonts));

        findViewById(R.id.btn_add_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addText();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions. For an unreadable file they are negative, the
        // loop never runs, and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE)
            sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void fitEditLayout() {
        int width = editArea.getWidth(), height = editArea.getHeight();
        // The area has no size before layout, and dividing by it would give a zero-sized layout.
        if (width == 0 || height == 0)
            return;
        ViewGroup.LayoutParams params = editLayout.getLayoutParams();
        // The aspect ratios are compared by cross-multiplying to avoid floats. A 1000x750 photo in
        // a 1080x1500 area counts as wider (1,500,000 > 810,000), so it becomes 1080 wide and 1080
        // * 750 / 1000 = 810 high.
        if (photo.getWidth() * height > photo.getHeight() * width) {
            params.width = width;
            params.height = width * photo.getHeight() / photo.getWidth();
        } else {
            params.width = height * photo.getWidth() / photo.getHeight();
            params.height = height;
        }
        editLayout.setLayoutParams(params);
    }

    /**
     * Places the chosen sticker in the middle of the photo.
     */
    @Override
    public void onStickerSelected(int index) {
        ImageView sticker = new ImageView(this);
        sticker.setImageResource(StickerAdapter.stickerIds[index]);
        // The sticker is a third of the layout's width, falling back to 200 pixels before the
        // layout has a size.
        int size = editLayout.getWidth() > 0 ? editLayout.getWidth() / 3 : 200;
        sticker.setOnTouchListener(dragListener);
        editLayout.addView(sticker, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }

    /**
     * Places the typed text, in the chosen font, in the middle of the photo.
     */
    private void addText() {
        String text = textInput.getText().toString().trim();
        if (text.isEmpty())
            return;
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        textView.setShadowLayer(4, 2, 2, Color.BLACK);
        int selected = fontSpinner.getSelectedItemPosition();
        // The spinner reports -1 when nothing is selected or the font list is empty, so the text
        // then keeps the default font.
        if (selected >= 0 && selected < fonts.size())
            FontHelper.applyFont(this, textView, fonts.get(selected).getPath());
        textView.setOnTouchListener(dragListener);
        editLayout.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The field is cleared so the next text starts empty.
        textInput.setText("");
    }

    /**
     * Draws the edited photo at the photo's size to a JPEG that replaces it in the selection.
     */
    private void save() {
        int width = photo.getWidth(), height = photo.getHeight();
        int layoutWidth = editLayout.getWidth(), layoutHeight = editLayout.getHeight();
        // If editLayout was never laid out, the photo's own size stands in, which makes the scale
        // below 1:1.
        if (layoutWidth == 0 || layoutHeight == 0) {
            layoutWidth = width;
            layoutHeight = height;
        }
        // Places stickers and text added since the last layout pass
        editLayout.measure(View.MeasureSpec.makeMeasureSpec(layoutWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(layoutHeight, View.MeasureSpec.EXACTLY));
        editLayout.layout(editLayout.getLeft(), editLayout.getTop(),
                editLayout.getLeft() + layoutWidth, editLayout.getTop() + layoutHeight);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // This maps layout pixels to photo pixels. A 1080x810 layout and a 1000x750 photo both
        // scale by about 0.926, so the dragged translations land in the same relative place.
        canvas.scale(width / (float) editLayout.getWidth(), height / (float) editLayout.getHeight());
        editLayout.draw(canvas);

        File dir = new File(Environment.getExternalStorageDirectory(), MediaFolders.tempEditImageDir);
        dir.mkdirs();
        // The millisecond timestamp makes every save a new file rather than overwriting an earlier
        // edit.
        File file = new File(dir, "edit_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, R.string.edit_save_error, Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<ImageItem> images = app.getSelectedImages();
        // A position outside the list leaves the selection unchanged, although the file was
        // written and the flag below is still raised.
        if (position >= 0 && position < images.size()) {
            ImageItem item = new ImageItem();
            item.path = file.getAbsolutePath();
            item.title = file.getName();
            images.set(position, item);
        }
        MyApplication.imagesChanged = true;
        finish();
    }
}

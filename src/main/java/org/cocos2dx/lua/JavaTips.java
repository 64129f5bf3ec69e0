/*
 * Draws a tip card from a JSON string: a centred background image, a title, and rows of text
 * pieces, each piece with its own colour and size and each row centred across the image. The
 * expected shape is base {bg, offsetY, optional font and contentOffsetY}, title {txt, color,
 * fontSize}, and content as an array of rows, each an array of {txt, color, fontSize}. setData
 * only stores the string, so the caller must trigger a redraw. Each onDraw parses the JSON and
 * loads the bitmap again, and any exception ends that frame silently.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavaTips extends View {

    /**
     * Starts empty, so an onDraw before setData throws in the JSONObject constructor and draws
     * nothing.
     */
    String strJsonData;
    Bitmap bitmap;

    public JavaTips(Context context) {
        super(context);
        bitmap = null;
        strJsonData = "";
    }

    public void setData(String jsonData) {
        strJsonData = jsonData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try{
            JSONObject json = new JSONObject(strJsonData);

            //先获取底图
            JSONObject baseJson = json.getJSONObject("base");

            // The result is discarded; the call only fills the cached folder in FileUtils.
            FileUtils.getInstance().getRestorDir(AppActivity.instance);

            String bgPath = baseJson.getString("bg");
            float offsetY = baseJson.getInt("offsetY");
            float contentOffsetY;
            InputStream is =null;
            // bg is tried first as a file path and otherwise opened as an asset path.
            File file = new File(bgPath);
            if(file.exists()){
                try {
                    is = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                }
            }else{
                AssetManager am = AppActivity.instance.getAssets();
                try {
                    is = am.open(bgPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(is!=null) {
                // The stream is decoded on every draw and closed at once; decodeStream returns null
                // for unreadable data, which ends drawing through the catch.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();

                System.out.println("----onDraw----"+strJsonData);
                //获取画布的宽度和高度
                int cw = canvas.getWidth();
                int ch = canvas.getHeight();
                //获取底图的宽度和高度
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                //绘制图片
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                // The image is centred: on a 1080x1920 canvas an 800x600 bitmap gets left 140 and
                // top 660.
                int left = (cw-w)/2;
                int top = (ch-h)/2;
                canvas.drawBitmap(bitmap, left,top, paint);

                if(!baseJson.isNull("font"))
                {
                    String fontFile = baseJson.getString("font");
                    System.out.println("fontFile:"+fontFile);
                    paint.setTypeface(Typeface.createFromAsset(AppActivity.instance.getAssets(), fontFile));
                }

                //如果有配置contentOffsetY就使用配置的，否则为0
                if(!baseJson.isNull("contentOffsetY"))
                {
                    contentOffsetY = baseJson.getInt("contentOffsetY");
                }
                else
                {
                    contentOffsetY = 0;
                }

                //标题
                JSONObject titleJson = json.getJSONObject("title");
                String strTitle = titleJson.getString("txt");
                // Read as long so values above Integer.MAX_VALUE are accepted; the int cast keeps
                // the low 32 bits as ARGB, e.g. 4294901760 becomes -65536, opaque red.
                long color = titleJson.getLong("color");
                int titleFontSize = titleJson.getInt("fontSize");
                paint.setTextSize(titleFontSize);
                paint.setColor((int)color);
                paint.setTextAlign(Paint.Align.CENTER);
                float x = left+w/2;
                // The title sits on the image's vertical centre, raised by offsetY pixels.
                float y = top+h/2 - offsetY;
                canvas.drawText(strTitle, x, y, paint);

                System.out.println("title:"+strTitle+" color:"+color + " contentOffsetY:"+contentOffsetY);

                //解析内容
                JSONArray array = json.getJSONArray("content");
                System.out.println("array:"+array.length());
                y+=contentOffsetY;
                for(int i=0; i < array.length(); i++)
                {
                    JSONArray row = array.getJSONArray(i);
                    // Each row moves down by the spacing of the paint's current size plus 10 px;
                    // for the first row that is the title size, after that the last piece's size
                    // in the row before.
                    y+=paint.getFontSpacing()+ 10;//向下偏移一些

                    long[] colors = new long[row.length()];
                    int[] fontSize = new int[row.length()];
                    String[] strTxt = new String[row.length()];
                    int totalWidth = 0;
                    String fullStr = "";
                    for(int j=0; j < colors.length; j++)
                    {
                        JSONObject piece = row.getJSONObject(j);

                        strTxt[j] = piece.getString("txt");
                        colors[j] = piece.getLong("color");
                        fontSize[j] = piece.getInt("fontSize");

                        System.out.println("txt:"+strTxt[j]+" color:"+colors[j]);

                        Rect textBounds = new Rect();
                        paint.setTextSize(fontSize[j]);
                        paint.getTextBounds(strTxt[j], 0, strTxt[j].length(), textBounds);

                        // First pass sums each piece's bounds width at its own size, so the row
                        // can be centred before any piece is drawn.
                        totalWidth += textBounds.width();
                        fullStr += strTxt[j];
                    }

                    // Integer centring inside the image: with w 800 and totalWidth 300, x starts
                    // at left + 250.
                    x = left+(w - totalWidth)/2;
                    System.out.println("fullStr:"+fullStr+" "+x+"   "+totalWidth);
                    for(int j=0; j < colors.length; j++)
                    {
                        paint.setTextAlign(Paint.Align.LEFT);
                        paint.setTextSize(fontSize[j]);
                        paint.setColor((int)colors[j]);
                        canvas.drawText(strTxt[j], x, y, paint);
                        // Each following piece starts after the measured width of this one plus a
                        // 5 px gap.
                        x += paint.measureText(strTxt[j]) + 5;
                    }
                }
            }
            else{
                System.out.println(" return onDraw");
            }
        }
        catch (Exception e){

        }

    }
}

/*
 * Builds the chat rows of a list from a list of Message objects, using the sms_row layout. getView
 * reuses recycled row views through a ViewHolder kept in each view's tag. It then styles the row
 * one of three ways: a status line centred with no bubble, an isMine bubble that may show an image
 * or carry a link, or any other message as a plain right-hand bubble. The image URL and link found
 * for a row are gathered in two fields during getView, then copied into that row's click
 * listeners.
 */
package com.obrinia.gtrack.chatbubble;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinia.gtrack.PreviewImage_Chat;
import com.obrinia.gtrack.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class AwesomeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list is stored as is, so getCount and getItem always read its current contents.
     */
    private ArrayList<Message> mMessages;
    /**
     * Scratch values for the row being built; getView clears both at its start and reads them only
     * at its end.
     */
    private String mUrlImage = "";
    private String mUrlLink = "";
    /**
     * Holds the latest type "3" payload; it is only read within the same getView call.
     */
    private String mBase64Image = "";

    public AwesomeAdapter(Context context, ArrayList<Message> messages) {
        mContext = context;
        mMessages = messages;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override 
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Message message = (Message)getItem(position);
        // Without this reset, a URL from the row built before would leak into this row's click
        // listeners.
        mUrlImage = "";
        mUrlLink = "";
        // Rows are recycled, so a reused view keeps the visibility, background, colour and margins
        // of whatever row it showed last; each branch below must set all of them again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sms_row,parent,false);
            holder.message = (TextView) convertView.findViewById(R.id.message_text);
            holder.sender = (TextView) convertView.findViewById(R.id.sender);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.img = (ImageView) convertView.findViewById(R.id.imageView_msg);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.message.setText(message.getMessage());


        holder.sender.setText(message.getSender());
        holder.time.setText(message.getTime());

        // This is the message view's own LayoutParams object, changed in place; the two bubble
        // branches hand the same object to the sender, time and image views, so all of them share
        // one gravity and set of margins.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.message.getLayoutParams();
        // Status messages are centered without a bubble
        if(message.isStatusMessage()) {
            Log.v("hello", "message " + message.getMessage());
                      holder.message.setBackgroundDrawable(null);
            lp.gravity = Gravity.CENTER;
            lp.rightMargin=5;
                      lp.leftMargin =5;
            holder.message.setTextColor(Color.WHITE);
            holder.message.setVisibility(TextView.VISIBLE);
                      holder.time.setVisibility(TextView.GONE);
            holder.sender.setVisibility(TextView.GONE);
                      holder.img.setVisibility(ImageView.GONE);
        }
        else if (message.isMine()) {
            holder.message.setBackgroundResource(R.drawable.bbl);
            lp.gravity = Gravity.LEFT;
            // A right margin of 180 against a left margin of 30 pushes the bubble towards the left
            // edge.
            lp.rightMargin=180;
            lp.leftMargin =30;
            holder.sender.setLayoutParams(lp);
            holder.time.setLayoutParams(lp);
            holder.message.setLayoutParams(lp);
            holder.message.setTextColor(Color.WHITE);
            holder.img.setVisibility(ImageView.GONE);
            holder.message.setVisibility(TextView.VISIBLE);
            holder.time.setVisibility(TextView.VISIBLE);
            holder.sender.setVisibility(TextView.VISIBLE);

            // Type codes: "1" with an empty URL means the text is an image address; "2" with a URL
            // keeps the text and makes it a link; "3" with a URL means the text is Base64 image
            // data. Any other pair leaves the text shown and the image hidden, as set above.
            if(message.getType().equals("1") && message.getUrl().length()==0) {
                mUrlImage = message.getMessage();
                // Carriage returns are stripped so a trailing "\r" in the text does not end up in
                // the address passed to the loader.
                mUrlImage = mUrlImage.replace("\r","");
                // getInstance returns the loader shared by the whole app, and init is called on
                // every image row.
                ImageLoader loader_ms = ImageLoader.getInstance();
                loader_ms.init(ImageLoaderConfiguration.createDefault(mContext));
                holder.img.setTag(mUrlImage);
                loader_ms.displayImage(mUrlImage, holder.img);
                holder.img.setLayoutParams(lp);
                holder.message.setVisibility(TextView.GONE);
                holder.img.setVisibility(ImageView.VISIBLE);
            }
            else if(message.getType().equals("2") && message.getUrl().length()!=0) {
                // The image stays hidden for this type, so the link is reached by tapping the
                // message text.
                mUrlLink = message.getUrl();
                holder.img.setLayoutParams(lp);
                holder.message.setVisibility(TextView.VISIBLE);
                holder.img.setVisibility(ImageView.GONE);
            }
            else if(message.getType().equals("3") && message.getUrl().length()!=0) {
                mUrlLink = message.getUrl();
                mBase64Image = message.getMessage();
                // Base64.decode throws IllegalArgumentException on malformed input.
                // decodeByteArray returns null when the bytes are no image, which leaves the
                // ImageView empty.
                byte[] decodedString = Base64.decode(mBase64Image, Base64.DEFAULT);
                Bitmap myBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                holder.img.setImageBitmap(myBitmap);
                holder.img.setLayoutParams(lp);
                holder.message.setVisibility(TextView.GONE);
                holder.img.setVisibility(ImageView.VISIBLE);
            }
        }
        // Messages from others align to the right
        else {
            holder.message.setBackgroundResource(R.drawable.bbr);
            lp.gravity = Gravity.RIGHT;
            lp.rightMargin=30;
            lp.leftMargin=180;
            holder.sender.setLayoutParams(lp);
            holder.time.setLayoutParams(lp);
            holder.message.setLayoutParams(lp);
            holder.message.setTextColor(Color.WHITE);
            holder.message.setVisibility(TextView.VISIBLE);
            holder.time.setVisibility(TextView.VISIBLE);
            holder.sender.setVisibility(TextView.VISIBLE);
            holder.img.setVisibility(ImageView.GONE);
        }

        // Each row's listeners keep that row's own image URL and link. If both an image URL and a
        // link are set, one tap starts two activities: the image preview first, then the link.
        final String urlImage = mUrlImage;
        final String urlLink = mUrlLink;
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(urlImage.length()!=0) {
                    PreviewImage_Chat.addImage(urlImage);
                    Intent intent = new Intent(mContext, PreviewImage_Chat.class);
                    mContext.startActivity(intent);
                }
                if(urlLink.length()!=0) {
                    Uri uriUrl = Uri.parse(urlLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                    mContext.startActivity(intent);
                }
            }
        });

        // For type "1" rows the link is empty, so tapping the text does nothing; the image
        // listener opens the preview instead.
        holder.message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(urlLink.length()!=0) {
                    Uri uriUrl = Uri.parse(urlLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                    mContext.startActivity(intent);
                }
            }
        });

        Log.v("hello", "get view " + position);

        return convertView;

    }

    private Context getApplicationContext() {

        return null;
    }

    /**
     * Holds the four child views found once per inflated row, so recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        TextView message;
        TextView time, sender;
        ImageView img;
    }
}

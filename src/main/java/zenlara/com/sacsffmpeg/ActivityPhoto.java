/*
 * Shows a cardholder's photo fetched over the ACS connection and lets the user replace it from the
 * gallery, rotate it in 90-degree steps and upload it back. onCreate reads the CardHolderListItem
 * extra, registers this activity as the GlobalACS.m_acsServer listener, sends a get-image request
 * and shows a progress dialog. Socket callbacks reach OnNetEventOccurred as event IDs and are
 * posted as Messages to m_Activity_ACSEvent, which does the UI work for network results: decoding
 * the downloaded file, dismissing the dialog, or shutting down the GlobalACS server and device
 * manager and finishing. m_ImageBitmap is the working image used by picking, rotating and saving,
 * and m_DlgProgress serves both the download wait and the upload wait and is set to null whenever
 * it is dismissed.
 */
package zenlara.com.sacsffmpeg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ActivityPhoto extends AppCompatActivity implements View.OnClickListener, JASocket.JASocketListener {
    Button m_button;
    ImageView m_imageView;
    /**
     * Working image; stays null until a downloaded file is decoded or a gallery pick succeeds, and
     * the rotate branches skip their work while it is null.
     */
    Bitmap m_ImageBitmap;
    Context m_context = null;

    ImageButton  m_navigBack;
    ImageButton  m_PhotoSave;

    ImageButton m_ImageButtonLeft;
    ImageButton m_ImageButtonRight;

    /**
     * Stays null when the activity starts without extras; then no image is requested and the two
     * title texts keep their layout values.
     */
    CardHolderListItem          m_itemCardHolder = null;
    /**
     * One dialog at a time; each dismiss site also nulls this field, so the null checks before
     * dismiss() keep a second result from touching a dialog that is already gone.
     */
    private ProgressDialog      m_DlgProgress;

    AdapterCardBase       m_adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        m_context = this;

        if (getIntent().getExtras() != null) {
            m_itemCardHolder = (CardHolderListItem) getIntent().getSerializableExtra("CardHolderListItem");
        }

        m_navigBack = (ImageButton) findViewById(R.id.backPhoto);
        m_navigBack.setOnClickListener(this);

        m_PhotoSave = (ImageButton) findViewById(R.id.savePhoto);
        m_PhotoSave.setOnClickListener(this);

        m_ImageButtonLeft = (ImageButton) findViewById(R.id.rotateleft);
        // The touch swaps in the pressed image; returning false leaves the event unconsumed, so
        // the button's normal click handling still runs.
        m_ImageButtonLeft.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                m_ImageButtonLeft.setImageResource(R.drawable.rotate90left_click_2);
                return false;
            }
        });
        m_ImageButtonRight = (ImageButton) findViewById(R.id.rotateright);
        m_ImageButtonRight.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                m_ImageButtonRight.setImageResource(R.drawable.rotate90right_click_2);
                return false;
            }
        });

        m_ImageBitmap = null;

        // Created on the main thread in onCreate, so messages posted from socket callbacks are
        // handled on the UI thread whatever thread posts them.
        m_Activity_ACSEvent = new Handler() {
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    // Puts back the unpressed rotate images that the touch listeners replaced.
                    case 62:
                        m_ImageButtonLeft.setImageResource(R.drawable.rotate90left_click_1);
                        m_ImageButtonRight.setImageResource(R.drawable.rotate90right_click_1);
                        break;
                    // Disconnects and stops the shared objects, nulls both GlobalACS references
                    // and closes this screen.
                    case UserDefineMessage.DF_ACS_DISCONNECTED:
                        if (GlobalACS.m_acsServer != null) {
                            GlobalACS.m_acsServer.VM_DisconnectAll();
                            GlobalACS.m_acsServer = null;
                        }
                        if (GlobalACS.m_deviceMgr != null) {
                            GlobalACS.m_deviceMgr.Stop();
                            GlobalACS.m_deviceMgr = null;
                        }
                        finish();
                        break;
                    case UserDefineMessage.DF_ACSPACKETRESULT_USERIMAGE:
                        // The downloaded image is read from the private album directory under the
                        // name in GlobalACS.m_strFileName; if that name is null or the file is
                        // missing, the view stays unchanged but the dialog is still dismissed.
                        if (GlobalACS.m_strFileName != null) {
                            String strLocalFile = GlobalACS.getPrivateAlbumStorageDir(m_context) + "/" + GlobalACS.m_strFileName;
                            File localFile = new File(strLocalFile);
                            if (localFile.exists()) {
                                m_ImageBitmap = BitmapFactory.decodeFile(strLocalFile);
                                m_imageView.setImageBitmap(m_ImageBitmap);
                            }
                        }
                        if (m_DlgProgress != null)
                            m_DlgProgress.dismiss();
                        m_DlgProgress = null;
                        break;
                    // The upload result only closes the waiting dialog; the image on screen is
                    // left as it is.
                    case UserDefineMessage.DF_ACSPACKETRESULT_USERIMAGE_SET:
                        if (m_DlgProgress != null)
                            m_DlgProgress.dismiss();
                        m_DlgProgress = null;
                        break;
                }
            }
        };

        // Assigned after the handler is created; messages are handled only once onCreate returns
        // to the main looper, so the view is set by then.
        m_imageView = (ImageView) findViewById(R.id.image);

        m_button = (Button) findViewById(R.id.button);
        m_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("image/*");
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is the one onActivityResult checks before decoding the picked
                // image.
                startActivityForResult(photoPickerIntent, 1);
            }
        });

        ImageView imgview = (ImageView)findViewById(R.id.directoryroute);
        imgview.setVisibility(View.GONE);

        TextView textView = (TextView) findViewById(R.id.Photoimagetitle);
        TextView textView1 = (TextView) findViewById(R.id.nexttitle);
        // Registering before the request is sent lets the reply event reach OnNetEventOccurred.
        if(GlobalACS.m_acsServer != null) {
            GlobalACS.m_acsServer.SetListener(this);
        }

        if(m_itemCardHolder != null) {
            textView.setText(m_itemCardHolder.getFirstName());
            textView1.setText(m_itemCardHolder.getLastName());
            // Although the request goes out before the dialog is built, its result is handled on
            // the main looper after onCreate finishes, so m_DlgProgress already exists when the
            // handler dismisses it.
            ACSClient.SendGetUserImagePacket(m_itemCardHolder.getUserNum());
        }

        {   // Getting Picture Progress Dialog
            // Not cancelable by back or outside touch; only the neutral Cancel button closes it,
            // and that also detaches the listener and finishes the activity.
            m_DlgProgress = new ProgressDialog(this);
            String strTemp = getString(R.string.search_title_srcloading);
            m_DlgProgress.setTitle(strTemp);
            String strMessage = getString(R.string.search_msg_srcloading);
            String strCancel = getString(R.string.dialog_cancel);
            m_DlgProgress.setMessage(strMessage);
            m_DlgProgress.setIndeterminate(false);
            m_DlgProgress.setCancelable(false);
            m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (GlobalACS.m_acsServer != null) {
                        GlobalACS.m_acsServer.SetListener(null);
                    }
                    if (m_DlgProgress != null)
                        m_DlgProgress.dismiss();
                    m_DlgProgress = null;
                    finish();
                }
            });
            m_DlgProgress.show();
        }
    }

    /**
     * Builds a modal alert with the given text; both the OK and the Retry buttons only dismiss the
     * dialog.
     */
    public void MakeErrorAlert(String strMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.drawable.addinfo_click)
                .setTitle("Alert")
                .setMessage(strMessage)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        int btn = v.getId();
        switch (btn) {
            case R.id.backPhoto:
                try {
                    m_navigBack.setImageResource(R.drawable.back_click);
                    setResult(RESULT_CANCELED);
                    finish();
                } catch (Exception ex) {
                }
                break;
            case R.id.rotateleft:
                // Posting what=62 through the handler restores the normal rotate images on the UI
                // thread.
                if (m_Activity_ACSEvent != null) {
                    Message cmdMsg = new Message();
                    cmdMsg.what = 62;
                    cmdMsg.arg1 = 0;
                    cmdMsg.arg2 = 0;
                    m_Activity_ACSEvent.sendMessage(cmdMsg);
                }
                if (m_ImageBitmap != null) {
                    Matrix rotateMatrix = new Matrix();
                    // A negative angle turns the image counterclockwise; createBitmap with the
                    // matrix returns a new bitmap with width and height swapped, e.g. 480x360
                    // becomes 360x480.
                    rotateMatrix.postRotate(-90);
                    m_ImageBitmap = Bitmap.createBitmap(m_ImageBitmap, 0, 0, m_ImageBitmap.getWidth(), m_ImageBitmap.getHeight(), rotateMatrix, true);
                    m_imageView.setImageBitmap(m_ImageBitmap);
                }
                break;
            case R.id.rotateright:
                if (m_Activity_ACSEvent != null) {
                    Message cmdMsg = new Message();
                    cmdMsg.what = 62;
                    cmdMsg.arg1 = 0;
                    cmdMsg.arg2 = 0;
                    m_Activity_ACSEvent.sendMessage(cmdMsg);
                }
                if (m_ImageBitmap != null) {
                    Matrix rotateMatrix = new Matrix();
                    // Same as the left branch with +90, a clockwise quarter turn.
                    rotateMatrix.postRotate(90);
                    m_ImageBitmap = Bitmap.createBitmap(m_ImageBitmap, 0, 0, m_ImageBitmap.getWidth(), m_ImageBitmap.getHeight(), rotateMatrix, true);
                    m_imageView.setImageBitmap(m_ImageBitmap);
                }
                break;
            case R.id.savePhoto:
                // Any exception in this branch, for example when m_itemCardHolder or m_ImageBitmap
                // is null, is shown through MakeErrorAlert with its message.
                try {
                    m_PhotoSave.setImageResource(R.drawable.select_normal);
                    // The image is written as <userNum>.jpg in the private album directory at JPEG
                    // quality 95, then the file is opened again to get the bytes for the set-image
                    // packet.
                    String strFileName = GlobalACS.getPrivateAlbumStorageDir(m_context) + "/" + m_itemCardHolder.getUserNum() + ".jpg";
                    FileOutputStream fos = new FileOutputStream(strFileName);
                    boolean bOK = m_ImageBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                    if (bOK) {
                        FileInputStream fis = new FileInputStream(strFileName);
                        byte[] picture_origin_data = new byte[fis.available()];
                        try {
                            fis.read(picture_origin_data,0,fis.available());
                            // The upload is sent first, then any remaining dialog is closed and a
                            // fresh one waits for the set-image result event.
                            ACSClient.SendSetUserImagePacket(m_itemCardHolder.getUserNum(), picture_origin_data);
                            if (m_DlgProgress != null)
                                m_DlgProgress.dismiss();
                            m_DlgProgress = null;
                            {   // Setting Picture Progress Dialog
                                // Dismissed by the handler on DF_ACSPACKETRESULT_USERIMAGE_SET;
                                // its Cancel button detaches the listener and finishes, as in
                                // onCreate.
                                m_DlgProgress = new ProgressDialog(this);
                                String strTemp = getString(R.string.search_title_srcloading);
                                m_DlgProgress.setTitle(strTemp);
                                String strMessage = getString(R.string.search_msg_srcloading);
                                String strCancel = getString(R.string.dialog_cancel);
                                m_DlgProgress.setMessage(strMessage);
                                m_DlgProgress.setIndeterminate(false);
                                m_DlgProgress.setCancelable(false);
                                m_DlgProgress.setButton(DialogInterface.BUTTON_NEUTRAL, strCancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (GlobalACS.m_acsServer != null) {
                                            GlobalACS.m_acsServer.SetListener(null);
                                        }
                                        if (m_DlgProgress != null)
                                            m_DlgProgress.dismiss();
                                        m_DlgProgress = null;
                                        finish();
                                    }
                                });
                                m_DlgProgress.show();
                            }
                        } catch (IOException ex) {MakeErrorAlert(ex.getMessage());}
                    } else {
                        // compress returned false, so nothing is uploaded.
                        MakeErrorAlert("Image storage failed.");
                    }
                } catch (Exception ex) {MakeErrorAlert(ex.getMessage());}

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the gallery request from m_button with RESULT_OK is handled; a cancelled pick
        // leaves the current image in place.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                final Uri picUri = data.getData();
                final InputStream imageStream = getContentResolver().openInputStream(picUri);
                Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                int w, h;
                // Portrait images get height 640 with width scaled by aspect ratio; square or
                // landscape ones get width 480 with height scaled. E.g. 1200x1600 gives 480x640,
                // 2000x1500 gives 480x360, and 1000x1000 gives 480x480.
                if (selectedImage.getWidth() < selectedImage.getHeight()) {
                    h = 640;
                    float sizePercent = (float) selectedImage.getWidth() / selectedImage.getHeight();
                    w = (int) (640 * sizePercent);
                } else {
                    w = 480;
                    float sizePercent = (float) selectedImage.getHeight() / selectedImage.getWidth();
                    h = (int) (480 * sizePercent);
                }
                // The float ratio is truncated by the int cast, so a width can come out one pixel
                // short of the exact proportion.
                m_ImageBitmap = Bitmap.createScaledBitmap(selectedImage, w, h, true);
                imageStream.close();
                m_imageView.setImageBitmap(m_ImageBitmap);
            } catch (Exception e) {
                // A failed pick, such as null data or a stream that decodes to null, ends here
                // with m_ImageBitmap unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Null until onCreate creates it; the senders check it before posting.
     */
    public Handler m_Activity_ACSEvent;
    /**
     * Dispatches by event ID: IDs the screen acts on become handler messages instead of touching
     * views here, 2125 finishes directly, and several IDs are matched with no action.
     */
    public void OnNetEventOccurred(JASocket.MyEvent e) {
        if (41 == e.GetEventID()) {;}
        else if (42 == e.GetEventID()) {
            if (m_Activity_ACSEvent != null) {
                Message cmdMsg = new Message();
                cmdMsg.what = UserDefineMessage.DF_ACS_DISCONNECTED;
                cmdMsg.arg1 = 0;
                cmdMsg.arg2 = 0;
                m_Activity_ACSEvent.sendMessage(cmdMsg);
            }
        }
        else if (52 == e.GetEventID()) {}
        else if (54 == e.GetEventID()) {}
        else if (53 == e.GetEventID()) {}
        else if (2120 == e.GetEventID()) {
            System.out.println("Set Door Lock Call");
        }
        else if (2127 == e.GetEventID()) {
            System.out.println("Get Door Lock Call");
        }
        else if (2122 == e.GetEventID()) {}
        else if (2123 == e.GetEventID()) {}
        else if (2121 == e.GetEventID()) {}
        else if (2118 == e.GetEventID()) {}
        else if (2125 == e.GetEventID()) {
            finish();
        }
        else if (2117 == e.GetEventID()) {
            System.out.println("EID_ACSUSERINFOPACKETRESULT");
            if (m_Activity_ACSEvent != null) {
                Message cmdMsg = new Message();
                // The handler has no case for this message, so it is dropped there.
                cmdMsg.what = UserDefineMessage.DF_ACSPACKETRESULT_USERINFO;
                cmdMsg.arg1 = 0;
                cmdMsg.arg2 = 0;
                m_Activity_ACSEvent.sendMessage(cmdMsg);
            }
        }
        else if (2131 == e.GetEventID()) {
            System.out.println("EID_ACSGETPICTUREPACKETRESULT");
            if (m_Activity_ACSEvent != null) {
                Message cmdMsg = new Message();
                cmdMsg.what = UserDefineMessage.DF_ACSPACKETRESULT_USERIMAGE;
                cmdMsg.arg1 = 0;
                cmdMsg.arg2 = 0;
                m_Activity_ACSEvent.sendMessage(cmdMsg);
            }
        }
        else if (2132 == e.GetEventID()) {
            System.out.println("EID_ACSSETPICTUREPACKETRESULT");
            if (m_Activity_ACSEvent != null) {
                Message cmdMsg = new Message();
                cmdMsg.what = UserDefineMessage.DF_ACSPACKETRESULT_USERIMAGE_SET;
                cmdMsg.arg1 = 0;
                cmdMsg.arg2 = 0;
                m_Activity_ACSEvent.sendMessage(cmdMsg);
            }
        }
        // Every path resets the event's ID to 0 after dispatch.
        e.SetEventID(0);
    }

}

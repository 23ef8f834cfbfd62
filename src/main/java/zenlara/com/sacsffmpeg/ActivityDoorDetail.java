/*
 * Shows one door's lock state and lets the user lock it, unlock it or start the MUNLOCK mode.
 * Requests go out through ACSClient, and replies come back to refresh the screen. The door arrives
 * as a DoorListItem intent extra, and the activity registers itself as the listener of
 * GlobalACS.m_acsServer. OnNetEventOccurred turns selected socket events into Messages for the
 * m_Activity_ACSEvent handler, which reads shared GlobalACS state and redraws the widgets. A
 * door-control reply always triggers a live-video-info request, and that reply shows or hides the
 * video icon. A Timer polls the lock state while a MUNLOCK request waits for the door to relock;
 * onDestroy stops it.
 */
package zenlara.com.sacsffmpeg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityDoorDetail extends AppCompatActivity implements JASocket.JASocketListener {
    Context m_context = null;
    Button m_btnLock, m_btnEunlock, m_btnMunlock;
    TextView m_viewDoorName, m_viewDoorNumber, m_viewDoorStatus, m_viewDoorStatusM;
    ImageView m_ImgLock;
    ImageView m_ImgVideo;
    ImageView m_navigBack;

    /**
     * Door being controlled. It is taken from the intent item, re-parsed from the number TextView
     * on every button press, and used by every request and by the timer.
     */
    int m_iDoorNum = 0;
    int m_iLockSet = 0;
    /**
     * MUNLOCK progress marker: 0 means idle, MUNLOCK (2) is set after the MUNLOCK click, and
     * MUNLOCK_WAIT (15) follows the first unlocked reply. A locked reply sets it back to 0, which
     * also ends the timer's polling.
     */
    int m_iMUnlockSet = 0;
    int m_iEUnlockSet = 0;
    public static final String[] value = new String[6];

    /**
     * Compared with GlobalACS.m_LiveVideoInfo.iResult to decide whether the live-video icon is
     * shown.
     */
    static final int SUCCESS = 0;
    static final int FAILED = 1;

    /**
     * Receives the Messages posted by OnNetEventOccurred; it is created in onCreate, so
     * handleMessage runs on the main thread.
     */
    public Handler m_Activity_ACSEvent;
    public Handler m_Activity_DoorEvent;

    /**
     * Mode codes sent in SendSetDoorLockPacket and also compared with reported lock statuses; only
     * LOCK and EUNLOCK are ever reported back into m_iStatus branches.
     */
    static final int LOCK = 0;
    static final int EUNLOCK = 1;
    static final int MUNLOCK = 2;
    /**
     * Set from the intent item or from GlobalACS.m_iLockingStatus, and returned as "status" when
     * the user navigates back.
     */
    int m_iStatus = 0;       // 잠금상태
    /**
     * Value kept in m_iMUnlockSet only, chosen so it cannot collide with the three mode codes 0, 1
     * and 2.
     */
    static final int MUNLOCK_WAIT = 15;
    private Timer m_timer;
    private TimerTask m_timerTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DoorListItem item = null;

        // The item is read only when extras exist, yet the code below dereferences it
        // unconditionally, so callers must supply a "DoorListItem" extra.
        if (getIntent().getExtras() != null) {
            Intent i = getIntent();

            item = (DoorListItem) i.getSerializableExtra("DoorListItem");
        }

        // ACS Notification 등록
        if (GlobalACS.m_acsServer != null) {
            // Registration happens before m_Activity_ACSEvent is built; until then
            // OnNetEventOccurred's null checks drop events that would post a Message.
            GlobalACS.m_acsServer.SetListener(this);
        }

        setContentView(R.layout.activity_door_detail);

        m_context = this;

        m_viewDoorNumber = (TextView) findViewById(R.id.doordetaildoornum);
        m_viewDoorName = (TextView) findViewById(R.id.doordetaildoorname);

        m_ImgLock = (ImageView) findViewById(R.id.lockimg);
        m_ImgVideo = (ImageView) findViewById(R.id.button);

        m_viewDoorStatus = (TextView) findViewById(R.id.lockStatus);
        m_viewDoorStatusM = (TextView) findViewById(R.id.lockStatus_m);

        m_btnLock = (Button) findViewById(R.id.lock);
        m_btnEunlock = (Button) findViewById(R.id.eunlock);
        m_btnMunlock = (Button) findViewById(R.id.munlock);

        m_btnLock.setBackgroundResource(R.drawable.list_button);
        m_btnEunlock.setBackgroundResource(R.drawable.list_button);
        m_btnMunlock.setBackgroundResource(R.drawable.list_button);

        // The number shown here is what the three click handlers re-parse, so it must stay a plain
        // integer.
        m_viewDoorNumber.setText(String.valueOf(item.getDoor()));
        m_iDoorNum = item.getDoor();

        //Munlock Click
        m_btnMunlock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Non-numeric text makes parseInt throw; the empty catch then swallows the
                    // click and no packet is sent.
                    m_iDoorNum = Integer.parseInt(String.valueOf(m_viewDoorNumber.getText()));

                    // Marks MUNLOCK as pending, so the next unlocked reply switches to
                    // MUNLOCK_WAIT and starts timer polling.
                    m_iMUnlockSet = MUNLOCK;

                    ACSClient.SendSetDoorLockPacket(m_iDoorNum, MUNLOCK);
                    // Starts the progress dots: after this ".", the first unlocked reply appends
                    // one ("..") and each polled unlocked reply adds another, until a lock reply
                    // clears them.
                    m_viewDoorStatusM.setText(".");
                    m_ImgLock.setImageResource(R.drawable.huge_unlock);
                    m_viewDoorStatus.setText("UnLocked");
                    m_viewDoorStatus.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                    m_btnLock.setTextColor(getResources().getColor(R.color.colorMainColor));
                    m_btnEunlock.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                    m_btnMunlock.setTextColor(getResources().getColor(R.color.colorSecondaryText));

                    // The UI changes before any reply and all buttons stay disabled until a
                    // door-control reply re-enables the ones that fit the reported status.
                    m_btnLock.setEnabled(false);
                    m_btnEunlock.setEnabled(false);
                    m_btnMunlock.setEnabled(false);

                } catch (Exception e) {
                }
            }
        });

        //Unlock Click
        m_btnEunlock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    m_iDoorNum = Integer.parseInt(String.valueOf(m_viewDoorNumber.getText()));

                    // Unlike MUNLOCK, this leaves m_iMUnlockSet unchanged, so no relock polling
                    // starts.
                    ACSClient.SendSetDoorLockPacket(m_iDoorNum, EUNLOCK);

                    m_ImgLock.setImageResource(R.drawable.huge_unlock);
                    m_viewDoorStatus.setText("UnLocked");
                    m_viewDoorStatus.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                    m_btnLock.setTextColor(getResources().getColor(R.color.colorMainColor));
                    m_btnEunlock.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                    m_btnMunlock.setTextColor(getResources().getColor(R.color.colorSecondaryText));

                    m_btnLock.setEnabled(false);
                    m_btnEunlock.setEnabled(false);
                    m_btnMunlock.setEnabled(false);

                } catch (Exception e) {
                }
            }
        });

        //Lock Click
        m_btnLock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    m_iDoorNum = Integer.parseInt(String.valueOf(m_viewDoorNumber.getText()));

                    ACSClient.SendSetDoorLockPacket(m_iDoorNum, LOCK);

                    m_ImgLock.setImageResource(R.drawable.huge_lock);
                    m_viewDoorStatus.setText("Locked");
                    m_viewDoorStatus.setTextColor(getResources().getColor(R.color.colorMainColor));
                    m_btnLock.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                    m_btnEunlock.setTextColor(getResources().getColor(R.color.colorMainColor));
                    m_btnMunlock.setTextColor(getResources().getColor(R.color.colorMainColor));

                    m_btnLock.setEnabled(false);
                    m_btnEunlock.setEnabled(false);
                    m_btnMunlock.setEnabled(false);

                } catch (Exception e) {
                }
            }
        });

        //ACSClient Class Handler
        m_Activity_ACSEvent = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Tears down the shared server and device manager and nulls them so other
                    // screens see no connection, then closes this screen.
                    case UserDefineMessage.DF_ACS_DISCONNECTED: { // ACS server status changed
                        if (GlobalACS.m_acsServer != null)
                        {
                            GlobalACS.m_acsServer.VM_DisconnectAll();
                            GlobalACS.m_acsServer = null;
                        }
                        if (GlobalACS.m_deviceMgr != null)
                        {
                            GlobalACS.m_deviceMgr.Stop();
                            GlobalACS.m_deviceMgr = null;
                        }

                        finish();
                        break;
                    }
                    case UserDefineMessage.DF_ACSPACKETRESULT_DOORCTL: { // door lock status result
                        // The status comes from the shared global filled elsewhere, not from the
                        // Message, whose args are always 0.
                        m_iStatus = GlobalACS.m_iLockingStatus;
                        if (m_iStatus == LOCK) { //LOCK
                            m_ImgLock.setImageResource(R.drawable.huge_lock);
                            m_viewDoorStatus.setText("Locked");
                            m_viewDoorStatus.setTextColor(getResources().getColor(R.color.colorMainColor));
                            m_btnLock.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                            m_btnEunlock.setTextColor(getResources().getColor(R.color.colorMainColor));
                            m_btnMunlock.setTextColor(getResources().getColor(R.color.colorMainColor));
                            m_btnLock.setEnabled(false);
                            m_btnEunlock.setEnabled(true);
                            m_btnMunlock.setEnabled(true);
                            // A locked reply ends a MUNLOCK wait: it clears the dots and resets
                            // the marker to 0, which stops the timer's requests.
                            if(MUNLOCK_WAIT == m_iMUnlockSet){
                                m_viewDoorStatusM.setText("");
                                m_iMUnlockSet = 0;
                            }
                        } else if (m_iStatus == EUNLOCK) { //Unlock
                            m_ImgLock.setImageResource(R.drawable.huge_unlock);
                            m_viewDoorStatus.setText("UnLocked");
                            m_viewDoorStatus.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                            m_btnLock.setTextColor(getResources().getColor(R.color.colorMainColor));
                            m_btnEunlock.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                            m_btnMunlock.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                            m_btnLock.setEnabled(true);
                            m_btnEunlock.setEnabled(false);
                            m_btnMunlock.setEnabled(false);

                            // Only the first unlocked reply after a MUNLOCK click promotes the
                            // marker; later unlocked replies just add dots.
                            if(m_iMUnlockSet == MUNLOCK) {
                                m_iMUnlockSet = MUNLOCK_WAIT;
                            }

                            if (MUNLOCK_WAIT == m_iMUnlockSet) {
                                m_viewDoorStatusM.setText(m_viewDoorStatusM.getText() + ".");
                            }
                        }

                        // Every door-control reply, whatever its status, refreshes live-video info
                        // so the icon follows each status change.
                        ACSClient.SendGetLiveVideoInfoPacket(m_iDoorNum);
                        break;
                    }

                    case UserDefineMessage.DF_ACSPACKETRESULT_LIVE_VIDEO_INFO: // live video info result
                    {
                        // Only an iResult of exactly SUCCESS (0) shows the icon; any other value
                        // hides it.
                        if ( GlobalACS.m_LiveVideoInfo.iResult == SUCCESS ) {
                            m_ImgVideo.setVisibility(View.VISIBLE);
                        } else {
                            m_ImgVideo.setVisibility(View.GONE);
                        }
                        break;
                    }

                    default:
                }
            }
        };

        m_navigBack = (ImageView) findViewById(R.id.backdoordetail);
        m_navigBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_navigBack.setImageResource(R.drawable.back_click);

                // 값 보내기
                Intent returnIntent = new Intent();
                // Hands the door number and last known status back to the caller as the RESULT_OK
                // data.
                returnIntent.putExtra("doornum", m_iDoorNum);
                returnIntent.putExtra("status", m_iStatus);
                ((Activity) m_context).setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        m_timerTask = new TimerTask() {
            long nowTime;

            @Override
            public void run() {
                // Runs on the Timer's own thread and sends a status query only while MUNLOCK_WAIT
                // is set and the last status was unlocked. Each reply returns as a door-control
                // Message, so polling stops once a locked reply resets the marker.
                if (MUNLOCK_WAIT == m_iMUnlockSet) {
                    if (m_iStatus == EUNLOCK) {
                        ACSClient.SendGetDoorLockPacket(m_iDoorNum);
                    }
                }
            }
        };
        m_timer = new Timer();
        // First run after 2000 ms, then every 1000 ms for as long as the activity lives.
        m_timer.schedule(m_timerTask, 2000, 1000);

        //data 가 있는 경우 초기화 동작
        if( item.getName().length() > 0 ) {
            m_viewDoorName.setText(item.getName());

            m_iStatus = item.getStatus();
            if(m_iStatus == LOCK) {
                m_ImgLock.setImageResource(R.drawable.huge_lock);
                m_viewDoorStatus.setText("Locked");
                m_btnLock.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                m_btnEunlock.setTextColor(getResources().getColor(R.color.colorMainColor));
                m_btnMunlock.setTextColor(getResources().getColor(R.color.colorMainColor));
                m_btnLock.setEnabled(false);
                m_btnEunlock.setEnabled(true);
                m_btnMunlock.setEnabled(true);
            } else if (m_iStatus == EUNLOCK) {      // unlock 일때
                m_ImgLock.setImageResource(R.drawable.huge_unlock);
                m_viewDoorStatus.setText("UnLocked");
                m_btnLock.setTextColor(getResources().getColor(R.color.colorMainColor));
                m_btnEunlock.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                m_btnMunlock.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                m_btnLock.setEnabled(true);
                m_btnEunlock.setEnabled(false);
                m_btnMunlock.setEnabled(false);
            }
            ACSClient.SendGetLiveVideoInfoPacket(m_iDoorNum);
        } else {
            ACSClient.SendGetDoorLockPacket(m_iDoorNum);
        }
    }

    /**
     * Shows a modal alert that back-press cannot dismiss; both buttons simply close it.
     */
    public void MakeErrorAlert(String strMsg) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        ad.setIcon(R.drawable.addinfo_click)
                .setTitle("Alert")
                .setMessage(strMsg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        AlertDialog alert = ad.create();
        alert.show();
    }

    /**
     * For the video icon (R.id.button), opens ActivityEventLogVideoView in live mode with the
     * shared live-video info; other ids do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button: {
                Intent intent = new Intent(m_context, ActivityEventLogVideoView.class);
                intent.putExtra("IsLive", true);
                intent.putExtra("VideoInfo", GlobalACS.m_LiveVideoInfo);
                m_context.startActivity(intent);
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("onPostResume", "Door Detail");
        // Closes the screen if the shared connection was lost while it was in the background.
        if (GlobalACS.IsConnected() == false) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no status requests are sent once the activity is gone.
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }

        if (m_timerTask != null) {
            m_timerTask.cancel();
            m_timerTask = null;
        }

        super.onDestroy();
    }

    ////////////////// Socket Event listener 부분////////////////////////
    @Override
    public void OnNetEventOccurred(JASocket.MyEvent event) {

        // Dispatches on event ID: IDs 42, 2127 and 2142 become handler Messages, 2120 sends a new
        // lock-status query, and 2125 closes the screen. The empty branches ignore their IDs, and
        // the last two only log.
        if (41 == event.GetEventID()) {
        } else if (52 == event.GetEventID() ||
                54 == event.GetEventID() ||
                53 == event.GetEventID()) {
        } else if (42 == event.GetEventID()) {
            if (m_Activity_ACSEvent != null) {
                Message msg = new Message();

                msg.what = UserDefineMessage.DF_ACS_DISCONNECTED;

                msg.arg1 = 0;
                msg.arg2 = 0;

                m_Activity_ACSEvent.sendMessage(msg);
            }
        } else if (2120 == event.GetEventID()) {
            System.out.println("Set Door Lock Call");
            // Asks for the current lock state, whose reply arrives as the 2127 event and updates
            // the screen.
            ACSClient.SendGetDoorLockPacket(m_iDoorNum);
        } else if (2127 == event.GetEventID()) {
            System.out.println("Get Door Lock Call");
            System.out.println("EID_ACSSETDOORLOCKPACKETRESULT");

            if (m_Activity_ACSEvent != null) {
                Message msg = new Message();

                msg.what = UserDefineMessage.DF_ACSPACKETRESULT_DOORCTL;

                msg.arg1 = 0;
                msg.arg2 = 0;

                m_Activity_ACSEvent.sendMessage(msg);
            }
        } else if (2142 == event.GetEventID()) {
            System.out.println("Live Video Info");
            System.out.println("EID_ACSLIVEVIDEOINFOPACKETRESULT");

            if (m_Activity_ACSEvent != null) {
                Message msg = new Message();

                msg.what = UserDefineMessage.DF_ACSPACKETRESULT_LIVE_VIDEO_INFO;

                msg.arg1 = 0;
                msg.arg2 = 0;

                m_Activity_ACSEvent.sendMessage(msg);
            }
        } else if (2122 == event.GetEventID() ||
                2123 == event.GetEventID() ||
                2121 == event.GetEventID() ||
                2118 == event.GetEventID()) {
        } else if (2125 == event.GetEventID()) {
            finish();
        } else if (2117 == event.GetEventID()) {
            System.out.println("EID_ACSUSERINFOPACKETRESULT");
        } else if (2116 == event.GetEventID()) {
            System.out.println("EID_ACSCARDINFOPACKETRESULT");
        }

        // Clears the event's ID after dispatch; 0 matches no branch above, so a reread of the same
        // event object does nothing.
        event.SetEventID(0);
    }
}

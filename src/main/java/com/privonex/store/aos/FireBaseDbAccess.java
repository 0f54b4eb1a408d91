/*
 * Connects the game's native layer to a Firebase Realtime Database and tracks network
 * availability. Each public static method builds a reference under userInfo, rank, version or
 * userID, and then either writes a value or runs one single-value read. The read's answer is
 * handed back through a native callback that is posted with AppActivity.Instance().runOnGLThread.
 * Requests share the static temp fields and mDatabaseReference, so every listener copies the
 * values it needs into final locals before posting. A registered instance of the class keeps the
 * static network flag current for isNetworkConnected.
 */
package com.privonex.store.aos;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Extends NetworkCallback so that an instance can be registered for connectivity events, while all
 * database work is static and shared by every caller.
 */
public class FireBaseDbAccess extends ConnectivityManager.NetworkCallback
{
    private static final String TAG = "WARACVSKR_FDB";

    /**
     * Static so that the static isNetworkConnected can read it, and written only by onAvailable
     * and onLost, so it stays false until register() has run and a matching network has come up.
     */
    private static boolean bNetConnect = false; //네트워크 상태 알기 위한 변수
    private NetworkRequest  networkRequest; //네트워크 변경
    private Context context;
    private ConnectivityManager connectivityManager;

    /**
     * Passed to FirebaseDatabase.getInstance each time a reference path is built, so the methods
     * here address the same database.
     */
    private static final String mURL = "https://sample-store-rtdb.example/";
    public static DatabaseReference mDatabaseRankReference; //D&DT 랭킹
    /**
     * Reassigned by nearly every method to the path it is about to read or write, so no caller can
     * rely on it still pointing where an earlier call left it.
     */
    public static DatabaseReference mDatabaseReference; //클라우드 데이터 베이스

    //최소한의 접근을 위해
    private static String strMAPTemp=""; //저장하기 위한 임시 MAP값
    /**
     * Shared scratch for the current request: the user id, the child name and the map string. Each
     * new call overwrites these, which is why listeners copy them into final locals before posting
     * work.
     */
    private static String strUIDTemp="";
    private static String strNameTemp="";
    private static String strVersion="";
    /**
     * Filled from the installed package's versionName by UpdateVersionCheck, and kept at its
     * previous value (empty at first) if the package lookup throws.
     */
    private static String strThisVersion="";

    //친구정보를 얻기 위한 Temp
    private static int nLevelTemp=1;

    //현재 업데이트 된 키 값
    private static String keySeason = "";

    //유저 데이터 베이스 계정
    private static final String keyUserInfo="userInfo";
    /**
     * Child names under userInfo/<id>: Ruby holds the Get and Send maps, Info holds Level and
     * Name, and save holds the string written by fireBaseSave.
     */
    private static final String keyRuby = "Ruby";
    private static final String keyLevel = "Level";
    private static final String keyName = "Name";
    private static final String keyAlarm = "Alarm";
    private static final String keyInfo = "Info";
    private static final String keySave = "save";
    //DandT 계정
    private static final String keyRank = "rank";
    /**
     * Rank entries sit at rank/<season>/<key> with Point, Name and Get children, and Point is also
     * the field that getRankList orders by.
     */
    private static final String keyScore = "Point";
    private static final String keyKey = "Key";
    private static final String keyMap = "map";


    /**
     * Must run before register() or unregister(), because it creates the request and the manager
     * they use; the request accepts networks with cellular or Wi-Fi transport.
     */
    public void NetworkConnectionStateMoniterJava(Context _context)
    {
        this.context = _context;
        networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    //리스너 등록
    public void register()
    {
        // Registering this object makes onAvailable and onLost fire for matching networks, and
        // that is the only way bNetConnect ever changes.
        connectivityManager.registerNetworkCallback(networkRequest, this);
    }

    //리스너 해제
    public void unregister()
    {
        // Pairs with an earlier register(), since the platform rejects a callback that is not
        // registered.
        connectivityManager.unregisterNetworkCallback(this);
    }

    //연결 들어온 경우
    @Override
    public void onAvailable(@NonNull Network network) {
        super.onAvailable(network);
        Log.d(TAG, "network onAvailable ");
        bNetConnect = true;
    }
    //연결 끊어진 경우
    @Override
    public void onLost(@NonNull Network network) {
        super.onLost(network);
        Log.d(TAG, "network lost ");
        // Any single matching network going down clears the flag, so the flag shows the latest
        // event rather than whether some other network is still up.
        bNetConnect = false;
    }

    //네트워크 연결 상태 반환
    public static  boolean isNetworkConnected()
    {
        // Below Q the platform's NetworkInfo answers directly. Below M it needs a connected Wi-Fi
        // or mobile network; from M to P a network that is connecting also counts. For example, an
        // active Wi-Fi link that is still connecting on API 26 returns true, while on API 22 it
        // returns false.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ConnectivityManager manager = (ConnectivityManager) AppActivity.Instance().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    final NetworkInfo ni = manager.getActiveNetworkInfo();

                    if (ni != null) {
                        return (ni.isConnected() && (ni.getType() == ConnectivityManager.TYPE_WIFI || ni.getType() == ConnectivityManager.TYPE_MOBILE));
                    }
                } else {
                    NetworkInfo ni = manager.getActiveNetworkInfo();
                    if (ni != null) {
                        return ni.isConnectedOrConnecting();
                    }
                }
            }
        }
        // Reached on Q and later, and on older releases when the manager or the active network
        // info is null, so the answer is only as fresh as the last network callback.
        return bNetConnect;
    }

    /**
     * Only records the id in strUIDTemp; the name and score arguments are not stored and nothing
     * is sent to the database.
     */
    public static  void setFirstData(String strFieldName, String strNewName, String strNewScore)
    {
        strUIDTemp = strFieldName;
        Log.d(TAG, "FireBaseDbAccess setFirstData");
    }

    /**
     * Stores the map string at userInfo/<strFieldName>/<strData>, using the name as the child key,
     * and reports 1 or 0 through DataUpLoading.
     */
    public static  void setSaveMapData( String strFieldName,String strData, String strData2)
    {
        strMAPTemp = strData2; //맵 자료;
        strNameTemp = strData; //이름
        Log.d(TAG, "FireBaseDbAccess setSaveMapData Key  "+strNameTemp);
        Log.d(TAG, "FireBaseDbAccess setSaveMapData "+strMAPTemp);

        strUIDTemp=strFieldName;
        //키값은 user name으로 한다.
        {
            mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference();
            // setValue replaces whatever is at that child, so two saves under the same name leave
            // only the second map.
            mDatabaseReference.child(keyUserInfo).child(strUIDTemp).child(strNameTemp).setValue(strMAPTemp)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        // DataUpLoading is called straight from the task listener rather than
                        // posted through runOnGLThread, unlike the other native callbacks here.
                        @Override
                        public void onSuccess(Void aVoid) {
                            //저장 성공
                            DataUpLoading(1);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            //저장 실패
                            DataUpLoading(0);
                        }
                    });
        }
    }

    /**
     * Reads the version node once. When the node exists, its text goes to strVersion and
     * AppActivity.playStoreVersion and getLoadVersion(true) follows. A missing node or a cancelled
     * read gives getLoadVersion(false) and leaves playStoreVersion unchanged.
     */
    public static void LoadVersion()
    {
        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference("version");
        Log.d(TAG, "FireBaseDbAccess LoadVersion ");

        mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.d(TAG, "FireBaseDbAccess onDataChange");
                if(dataSnapshot.exists())
                {
                    // toString turns whatever type is stored into text, so a stored number 12
                    // arrives as "12".
                    strVersion = dataSnapshot.getValue().toString();
                    AppActivity.playStoreVersion = strVersion;
                    Log.d(TAG, "FireBaseDbAccess onDataChange"+strVersion);
                    AppActivity.Instance().runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getLoadVersion(true);
                        }
                    });
                }
                else
                {
                    Log.d(TAG, "FireBaseDbAccess onDataChange");
                    AppActivity.Instance().runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getLoadVersion(false);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "FireBaseDbAccess onCancelled");
                // 실패시 호출
                AppActivity.Instance().runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getLoadVersion(false);
                    }
                });
            }
        });


    }

    /**
     * Collects the installed versionName and the server's version node and passes both strings to
     * onUpdateLoadVersion without comparing them; every outcome, including failure, ends in
     * exactly one call.
     */
    public static void UpdateVersionCheck()
    {
        Log.d(TAG, "FireBaseDbAccess UpdateVersionCheck ");

        try {
            AppActivity activity = AppActivity.Instance();
            PackageManager packageManager =  activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            strThisVersion = packageInfo.versionName;
            Log.d(TAG, "FireBaseDbAccess GetLoadVersion PackageInfo : "+strThisVersion);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "FireBaseDbAccess GetLoadVersion BuildConfig");
        }

        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference();
        Log.d(TAG, "FireBaseDbAccess GetLoadVersion 1");
        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference("version");
        // Cleared before the query, so the missing-node and cancelled paths give
        // onUpdateLoadVersion an empty server version rather than one left over from an earlier
        // read.
        strVersion="";
        mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.d(TAG, "FireBaseDbAccess GetLoadVersion dataSnapshot "+dataSnapshot);
                if(dataSnapshot.exists())
                {
                    strVersion = dataSnapshot.getValue().toString();
                    Log.d(TAG, "FireBaseDbAccess onDataChange"+strThisVersion+strVersion);
                    AppActivity.Instance().runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The runnable reads strThisVersion and strVersion when it runs, not
                            // when it is posted, so it sees their values at that moment.
                            onUpdateLoadVersion(strThisVersion,strVersion);
                        }
                    });
                }
                else
                {
                    AppActivity.Instance().runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onUpdateLoadVersion(strThisVersion, strVersion);
                        }
                    });
                }
            }



            @Override
            public void onCancelled(DatabaseError databaseError) {
                // 실패시 호출
                Log.d(TAG, "FireBaseDbAccess onCancelled");
                AppActivity.Instance().runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onUpdateLoadVersion(strThisVersion, strVersion);
                    }
                });
            }
        });
    }

    public static  void  setFaceBookLogin(String strFaceNameTemp, String strIDTemp,int nRuby )
    {
    }


    static native void onSnapshotBackData(boolean bFound,String strValue);
    /**
     * Reads userInfo/<id>/save, the string that fireBaseSave writes. It reports
     * onSnapshotBackData(true, data) when the node exists, and (false, "") when it is missing or
     * the read is cancelled.
     */
    public static void fireBaseLoad(String strCheckID)
    {
        strUIDTemp = strCheckID;
        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference(keyUserInfo).child(strUIDTemp).child(keySave);
        Log.d(TAG, "FireBaseDbAccess getTargetLoadMapData ");

        mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists())
                {
                    strMAPTemp = dataSnapshot.getValue().toString();
                    // Copied into a final local because strMAPTemp can be overwritten by another
                    // request before the runnable runs.
                    final String strMapData = strMAPTemp;
                    Log.d(TAG, "FireBaseDbAccess onDataChange data"+strMAPTemp);
                    AppActivity.Instance().runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onSnapshotBackData(true,strMapData);
                        }
                    });
                }
                else
                {
                    Log.d(TAG, "FireBaseDbAccess onDataChange");
                    AppActivity.Instance().runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onSnapshotBackData(false,"");
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "FireBaseDbAccess onCancelled");
                // 실패시 호출
                AppActivity.Instance().runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onSnapshotBackData(false,"");
                    }
                });
            }
        });
    }
    private static native void FaceBookConnectBonus();
    /**
     * Uses the LoginRuby child of the user as a one-time marker: only the first call for an id,
     * which finds the marker missing, triggers FaceBookConnectBonus.
     */
    public static void isGetFaceBookConnectBonus(String strCheckID)
    {
        strUIDTemp = strCheckID;
        Log.d(TAG, "FireBaseDbAccess isGetFaceBookConnectBonus "+strUIDTemp);
        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference(keyUserInfo).child(strUIDTemp).child("LoginRuby");
        Log.d(TAG, "FireBaseDbAccess RunLoadMapData ");

        mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.d(TAG, "FireBaseDbAccess onDataChange");
                if(dataSnapshot.exists())
                {
                    // When the marker already exists, its value only lands in strMAPTemp and no
                    // callback fires, so the native side hears nothing for a user who already
                    // claimed the bonus.
                    strMAPTemp = dataSnapshot.getValue().toString();
                }
                else
                {
                    // The "GET" marker is written before the bonus callback is posted, so later
                    // calls find it and skip the bonus; the result of that write is not awaited.
                    Log.d(TAG, "FireBaseDbAccess onDataChange");
                    //수정 보상 설정

                    FirebaseDatabase.getInstance().getReference(keyUserInfo).child(strCheckID).child("LoginRuby").setValue("GET");

                    AppActivity.Instance().runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            //데이터가 없을 때 신규 데이터 셋팅
                            FaceBookConnectBonus();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "FireBaseDbAccess onCancelled");
                // 실패시 호출
                AppActivity.Instance().runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                    }
                });
            }
        });
    }

    /**
     * Sets the shared user id and name and then starts RunLoadMapData, which reads them, so the
     * order of these steps matters.
     */
    public static  void  getLoadMapData(String strFieldName, String strData)
    {
        strNameTemp = strData;//이름
        strUIDTemp = strFieldName;
        Log.d(TAG, "FireBaseDbAccess getLoadMapData Key  "+strNameTemp);
        Log.d(TAG, "FireBaseDbAccess getLoadMapData "+strUIDTemp);

        RunLoadMapData();

    }

    /**
     * Reads userInfo/<strUIDTemp>/<strNameTemp>, so the temps must be set first, as getLoadMapData
     * does; called on its own it reuses whatever the previous request left there.
     */
    public static void RunLoadMapData()
    {
        // The name is captured before the query so that the callback reports the name this request
        // asked for, even if strNameTemp changes while the read is pending.
        final String strName = strNameTemp;
        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference(keyUserInfo).child(strUIDTemp).child(strNameTemp);
        Log.d(TAG, "FireBaseDbAccess RunLoadMapData ");

        mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.d(TAG, "FireBaseDbAccess onDataChange");
                if(dataSnapshot.exists())
                {
                    strMAPTemp = dataSnapshot.getValue().toString();
                    final String strMapData = strMAPTemp;
                    AppActivity.Instance().runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DataDownLoading(1, strName, strMapData);
                        }
                    });
                }
                else
                {
                    // A missing node and a cancelled read both report 0 with an empty name and
                    // empty data, so the native side cannot tell them apart.
                    Log.d(TAG, "FireBaseDbAccess onDataChange");
                    AppActivity.Instance().runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DataDownLoading(0,"","");
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "FireBaseDbAccess onCancelled");
                // 실패시 호출
                AppActivity.Instance().runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DataDownLoading(0,"","");
                    }
                });
            }
        });
    }


    /**
     * Same lookup as RunLoadMapData, but it reports through TargetDataDownLoading and also passes
     * the target id, so the native side knows whose map arrived.
     */
    public static void getTargetLoadMapData( String strTargetID,String strData)
    {
        strNameTemp = strData;//이름
        strUIDTemp = strTargetID;
        Log.d(TAG, "FireBaseDbAccess getTargetLoadMapData Key  "+strNameTemp);
        Log.d(TAG, "FireBaseDbAccess getTargetLoadMapData "+strUIDTemp);

        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference(keyUserInfo).child(strUIDTemp).child(strNameTemp);
        Log.d(TAG, "FireBaseDbAccess getTargetLoadMapData ");

        mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.d(TAG, "FireBaseDbAccess onDataChange");
                if(dataSnapshot.exists())
                {
                    strMAPTemp = dataSnapshot.getValue().toString();
                    final String strMapData = strMAPTemp;

                    AppActivity.Instance().runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Uses the method's own parameters rather than the shared temps, so
                            // overlapping requests still report their own id and name.
                            TargetDataDownLoading(1, strTargetID, strData, strMapData);
                        }
                    });

                }
                else
                {
                    Log.d(TAG, "FireBaseDbAccess onDataChange");
                    AppActivity.Instance().runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            TargetDataDownLoading(0,"","","");
                        }
                    });
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "FireBaseDbAccess onCancelled");
                // 실패시 호출
                AppActivity.Instance().runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TargetDataDownLoading(0,"","","");
                    }
                });
            }
        });



    }

    /**
     * Only logs; none of its arguments is stored or written.
     */
    public static void setSaveCashData(String strData,String strName, String strData2)
    {

        Log.d(TAG, "FireBaseDbAccess setSaveCashData");
    }

    private static native void setFriendInfo(String strFriendID, String strName, int nLevel);

    /**
     * Reads userInfo/<id>/Info once and reports the friend's name and level through setFriendInfo.
     * The defaults are an empty name and level 1.
     */
    public static void getFriendInfo(String strTargetID)
    {
       Log.d(TAG, "FireBaseDbAccess getFriendInfo "+strTargetID);

       strUIDTemp = strTargetID;

        //초기 선언
        strNameTemp = "";
        nLevelTemp = 1;

        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference(keyUserInfo);
        mDatabaseReference.child(strUIDTemp).child(keyInfo).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // each answer starts from the defaults: other requests share these fields
                        strNameTemp = "";
                        nLevelTemp = 1;
                        if(dataSnapshot.exists())
                        {
                            // Level and Name are checked separately, so an Info node holding only
                            // Name reports that name with level 1.
                            if(dataSnapshot.child(keyLevel).exists())
                                nLevelTemp = dataSnapshot.child(keyLevel).getValue(int.class);

                            if(dataSnapshot.child(keyName).exists())
                                strNameTemp = dataSnapshot.child(keyName).getValue().toString();
                            Log.d(TAG, "FireBaseDbAccess getFriendInfo "+strNameTemp+" "+nLevelTemp);
                            final String strName = strNameTemp;
                            final int nLevel = nLevelTemp;
                            AppActivity.Instance().runOnGLThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setFriendInfo(strTargetID,strName,nLevel);
                                }
                            });
                        }
                        else
                        {
                            // A missing Info node, like a cancelled read, reports an empty id, so
                            // the native side does not learn which friend's lookup failed.
                            AppActivity.Instance().runOnGLThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setFriendInfo("","",1);
                                }
                            });
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // 실패시 호출
                        AppActivity.Instance().runOnGLThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setFriendInfo("","",1);
                            }
                        });
                    }
                });

    }

    private static native void SetFriendGetRuby(String strFriendData,int nRuby);
    private static native void SetFriendSendRuby(String strFriendData,int nRuby,int nAlarm);
    /**
     * Reads userInfo/<id>/Ruby once and posts one native call for each entry under Get and each
     * entry under Send; no call marks the end of the list.
     */
    public static void getMyInfo(String strBuddy)
    {
        Log.d(TAG, "FireBaseDbAccess getMyInfo "+strBuddy);

        strUIDTemp = strBuddy;
        nLevelTemp = 1;

        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference(keyUserInfo);
        mDatabaseReference.child(strUIDTemp).child(keyRuby).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists())
                {
                    Log.d(TAG, "getMyInfo ruby Get");
                    //나의 루비 정보
                    if(dataSnapshot.child("Get").exists())
                    {
                        // Each key under Get is the id of a friend who sent rubies. The stored
                        // amount is ignored and 1 is passed, so Get {u7: 3} becomes
                        // SetFriendGetRuby("u7", 1).
                        for(DataSnapshot ds : dataSnapshot.child("Get").getChildren()){
                            final String strGet = ds.getKey();
                            Log.d(TAG, "Get uid : " + strGet);
                            AppActivity.Instance().runOnGLThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    SetFriendGetRuby(strGet,1);
                                }
                            });
                        }
                    }
                    if(dataSnapshot.child("Send").exists())
                    {
                        for(DataSnapshot ds : dataSnapshot.child("Send").getChildren()){
                            final String strSend = ds.getKey();
                            Log.d(TAG, "Send uid : " + strSend);
                            // Here the stored amount is used, so Send {u7: 3} becomes
                            // SetFriendSendRuby("u7", 3, 1).
                            final int nRuby = ds.getValue(int.class);
                            AppActivity.Instance().runOnGLThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    SetFriendSendRuby(strSend,nRuby,1);
                                }
                            });
                        }
                    }
                }
                else
                {
                    // Neither a missing node nor a cancelled read calls the native side, so the
                    // caller then receives no calls at all.
                    Log.d(TAG, "getMyInfo not fount");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Deletes the Get entry that the friend's sendRuby left under this user; for example,
     * getRuby("me", "u7") clears userInfo/me/Ruby/Get/u7.
     */
    public static void getRuby(String strMyID, String strFriendID)
    {
        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference();
        mDatabaseReference.child(keyUserInfo).child(strMyID).child(keyRuby).child("Get").child(strFriendID).removeValue();
    }

    /**
     * Writes a mirrored pair: userInfo/<me>/Ruby/Send/<friend> and
     * userInfo/<friend>/Ruby/Get/<me>, both set to nFriendRuby. These are two separate writes,
     * each completing on its own.
     */
    public static void sendRuby(String strMyID, String strFriendID,int nFriendRuby)
    {
        Log.d(TAG, "FireBaseDbAccess sendRuby");
        //나의 정보안에 TO
        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference();
        mDatabaseReference.child(keyUserInfo).child(strMyID).child(keyRuby).child("Send").child(strFriendID).setValue(nFriendRuby);
        //상대방 정보 안에 FROM
        mDatabaseReference.child(keyUserInfo).child(strFriendID).child(keyRuby).child("Get").child(strMyID).setValue(nFriendRuby);
    }

    private static String RemoveChild = "";
    /**
     * Deletes userID/GuestID/<strName>. The removeValue call is issued from inside the runnable
     * posted to runOnGLThread, not on the calling thread.
     */
    public static  void removeDefaultData(String strName)
    {
        RemoveChild = strName;
        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference();
        AppActivity.Instance().runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Uses the captured strName parameter; RemoveChild is written above but not read
                // here.
                mDatabaseReference.child("userID").child("GuestID").child(strName).removeValue();
            }
        });
    }

    private static native void DataDownLoading(int nResult, String strName, String szMapData);
    private static native void TargetDataDownLoading(int nResult, String targetID, String strName, String szMapData);
    private static native void DataUpLoading(int nResult);

    private static native void AddRanker(String strKeySeason, String strKey, String strName, int nPoint, int nGet);
    private static native void EndRanker();
    private static native void WaitRanker();
    /**
     * keySeason holds the season of the read in flight. A repeat request for that same season only
     * calls WaitRanker and returns, and keySeason is cleared to "" once an answer or failure
     * arrives. Because keySeason starts as "", getRankList("") calls only WaitRanker and never
     * queries.
     */
    public static void getRankList(String strKeyValue) {
        //첫번째 케이스
        //혹시 요청이 들어와 있는 상태에서 다시 요청이 들어온 케이스
        if(keySeason.equals(strKeyValue))
        {
            WaitRanker();
            return;
        }
        keySeason = strKeyValue;

        mDatabaseRankReference = FirebaseDatabase.getInstance(mURL).getReference(keyRank).child(strKeyValue);
        // orderByChild with limitToLast(100) returns the 100 entries with the highest Point, and
        // getChildren walks them in ascending Point order, so AddRanker receives the lowest of
        // these first.
        mDatabaseRankReference.orderByChild(keyScore).limitToLast(100).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String strKey = "";
                String strName = "";
                int nAchieve = 0;
                int nGet = 0;

                //랭커 100위까지 셋팅
                for(DataSnapshot data :  dataSnapshot.getChildren()){
                    Log.d(TAG, "getRankList onChildAdded");
                    strKey = data.getKey();
                    // Defaults for each entry: a missing Name becomes "no name", and a missing
                    // Point or Get becomes 0.
                    strName = "no name";
                    nAchieve = 0;
                    nGet = 0;
                    if(data.child(keyName).exists())
                        strName = data.child(keyName).getValue().toString();
                    if(data.child(keyScore).exists())
                        nAchieve = data.child(keyScore).getValue(int.class);
                    if(data.child("Get").exists())
                        nGet = data.child("Get").getValue(int.class);

                    //uid,닉네임,달성거리,받을 루비
                    final String strRankerKey = strKey;
                    final String strRankerName = strName;
                    final int nRankerPoint = nAchieve;
                    final int nRankerGet = nGet;
                    AppActivity.Instance().runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AddRanker(strKeyValue, strRankerKey, strRankerName, nRankerPoint, nRankerGet);
                        }
                    });
                }

                // EndRanker is posted after every AddRanker. For a season with no entries it is
                // the only call made.
                AppActivity.Instance().runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        EndRanker();
                    }
                });
                //초기화
                keySeason = "";

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read also ends with EndRanker and clears keySeason, so a later
                // request for this season queries again.
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
                AppActivity.Instance().runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        EndRanker();
                    }
                });
                keySeason = "";
            }
        });
    }

    /**
     * Writes the score and the name as two separate writes to rank/<season>/<key>; Point is stored
     * as the double that was passed in.
     */
    public static void setRank(String strKeySeason ,String strName, String strKey, double dScore)
    {
        Log.d(TAG, "The setRank"+strKeySeason+" "+"strName "+strName+ " strKey "+strKey);

        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference();
        mDatabaseReference.child(keyRank).child(strKeySeason).child(strKey).child(keyScore).setValue(dScore);
        mDatabaseReference.child(keyRank).child(strKeySeason).child(strKey).child(keyName).setValue(strName);
    }


    /**
     * Sets the entry's Get child to 1, which getRankList later passes to AddRanker as nGet.
     */
    public static void setGet(String strKey, String strKeySeason)
    {
        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference();
        mDatabaseReference.child(keyRank).child(strKeySeason).child(strKey).child("Get").setValue(1);
    }


    private static native void onFireBaseCheck(boolean bBool);
    /**
     * Reports onFireBaseCheck(true) if userInfo/<id> holds any child at all, and false when it is
     * empty, missing or the read is cancelled.
     */
    public static void fireBaseCheck(String strCheckID)
    {
        strUIDTemp = strCheckID;
        Log.d(TAG, "FireBaseDbAccess setFirstData");

        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference(keyUserInfo);
        mDatabaseReference.child(strUIDTemp).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists())
                        {
                            AppActivity.Instance().runOnGLThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    onFireBaseCheck(true);
                                }
                            });
                        }
                        else
                        {
                            AppActivity.Instance().runOnGLThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    onFireBaseCheck(false);
                                }
                            }); }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // 실패시 호출
                        AppActivity.Instance().runOnGLThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                onFireBaseCheck(false);
                            }
                        });
                    }
                });

    }

    /**
     * Overwrites userInfo/<id>/save with the given string, which fireBaseLoad reads back. Success
     * is only logged and failure is ignored, so no native callback follows.
     */
    public static void fireBaseSave(String strCheckID,String strMapData)
    {
        strUIDTemp = strCheckID;
        strMAPTemp = strMapData;
        mDatabaseReference = FirebaseDatabase.getInstance(mURL).getReference();
        mDatabaseReference.child(keyUserInfo).child(strUIDTemp).child(keySave).setValue(strMAPTemp)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "fireBaseSave success");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
    }

    /**
     * Implemented on the native side and always called through runOnGLThread from the version
     * readers above.
     */
    private static native void getLoadVersion(boolean bResult);
    private static native void onUpdateLoadVersion(String strThisVersion, String strServerVersion);

}

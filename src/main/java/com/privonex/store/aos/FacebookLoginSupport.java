/*
 * Bridges Facebook login, profile lookup, friend paging and game-request dialogs to native game
 * code through JNI methods. Public entry points post their work to the main looper with a Handler.
 * The SDK callbacks fire later, and their results go back to native code, mostly through
 * AppActivity.Instance().runOnGLThread. All state lives in public static fields (callback
 * managers, request codes, the access token and cached profile strings), so each method reads what
 * an earlier one stored. facebookLoginInit must run before onActivityResult, and the hosting
 * activity must forward its results to onActivityResult, or no registered SDK callback ever fires.
 */
package com.privonex.store.aos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginSupport {
	private static final String TAG = "WARACVSKR_FLOGIN";
	
	/**
	 * One CallbackManager per flow, each created lazily on first use. The invite and request
	 * managers share one request code, and onActivityResult picks between them with
	 * FBisRequestInvite.
	 */
	public static CallbackManager FBcallbackLogin;
	public static CallbackManager FBcallbackInvite;
	public static CallbackManager FBcallbackRequest;
	
	/**
	 * These stay at the int default 0 until facebookLoginInit runs. Before that, a result with
	 * requestCode 0 would match both branches in onActivityResult.
	 */
	public static int FBcallbackLoginCode;
	public static int FBcallbackRequestCode;
	
	public static AccessToken FBaccessToken;
	
	/**
	 * Set to true when an interactive login starts and cleared only when a profile response
	 * arrives in GetMyProfile. The onCancel handler checks it to decide whether to report
	 * anything.
	 */
	public static boolean b_facebook_wait = false;
	public static boolean FBisRequestInvite = false;
	
	/**
	 * Cached profile of the last lookup. They are reset to "" when a login starts, and an empty
	 * s_user_id is what every caller here treats as not logged in.
	 */
	public static String s_user_id = "";
	public static String s_user_nickname = "";
	public static String s_user_thumbnail = "";
	
	/**
	 * Resolves the SDK's own request codes for the login and game-request activities, so
	 * onActivityResult can tell their results apart.
	 */
	public static void facebookLoginInit(){
        Log.d(TAG, "facebookLoginInit");                                                                                                   
        FBcallbackLoginCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
        FBcallbackRequestCode = CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode(); 
	}
	
	/**
	 * Routes an activity result to the matching CallbackManager, which in turn invokes the
	 * FacebookCallback registered on it. For a game-request result, the FBisRequestInvite flag
	 * picks the invite manager or the plain request manager.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == FBcallbackLoginCode){
            if(FBcallbackLogin != null)
            {
            	Log.d(TAG, "onActivityResult : FBcallbackLogin.onActivityResult");
            	FBcallbackLogin.onActivityResult(requestCode, resultCode, data);
            	
            	// A canceled login is reported as failure and the session is torn down here, in
            	// addition to whatever the login callback itself does. LogoutFacebook also reports
            	// a failure if a token still exists.
            	if(resultCode == Activity.RESULT_CANCELED)
                {
            		LoginResult(0, "", "", "");
            		LogoutFacebook();
                }
            }
        }
        if(requestCode == FBcallbackRequestCode) {
        	if(FBisRequestInvite){
        		Log.d(TAG, "onActivityResult : FBcallbackInvite.onActivityResult");
	        	if (FBcallbackInvite != null) { 
	        		FBcallbackInvite.onActivityResult(requestCode, resultCode, data);
	        	}
	        	// Cleared only after an invite result arrives, so later game-request results go to
	        	// FBcallbackRequest.
	        	FBisRequestInvite = false;	        	
	        }
	        else {
	    		Log.d(TAG, "onActivityResult : FBcallbackRequest.onActivityResult");
	    		if (FBcallbackRequest != null) {
	        		FBcallbackRequest.onActivityResult(requestCode, resultCode, data);
	        	}
        	}
        }
    }
	
    /**
     * With status true, this starts an interactive login that asks for the public_profile and
     * user_friends permissions. With status false, it reuses any cached access token and fetches
     * the profile without UI, reporting failure through LoginResult when no token exists.
     */
    public static void Login(boolean status){
    	Log.d(TAG, "Login Status : " + status);

        if (status)
        {

            if(FBcallbackLogin == null)
            {
              FBcallbackLogin = CallbackManager.Factory.create();
            }
            
            // A Handler on the main looper with a 0 ms delay just queues the SDK calls onto the UI
            // thread, whichever thread called Login.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run () {
                	s_user_id = "";
					s_user_nickname = "";
					s_user_thumbnail = "";
					b_facebook_wait = true;
					
        			// The login flow starts before the callback is registered. This still works
        			// because the result arrives later through onActivityResult, after
        			// registerCallback has run in this same runnable.
        			LoginManager.getInstance().logInWithReadPermissions(AppActivity.Instance(), Arrays.asList("public_profile", "user_friends"));
        			LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        			LoginManager.getInstance().registerCallback(FBcallbackLogin, new FacebookCallback<LoginResult>() 
        			{
        				@Override
        				public void onSuccess(LoginResult loginResult) 
        				{
        					// On success the token is stored before LoginManualSuccess is called,
        					// so native code can rely on FBaccessToken being set.
        					AppActivity.Instance().runOnGLThread(new Runnable() {
        						@Override
				                public void run () {
        							FBaccessToken = AccessToken.getCurrentAccessToken();
                                    LoginManualSuccess();
   				                }
        					});
        				}
        				@Override
        				public void onCancel() 
        				{
        					Toast.makeText(AppActivity.Instance(), "Login Cancel", Toast.LENGTH_LONG).show();
	        				AppActivity.Instance().runOnGLThread(new Runnable() {
					        	@Override
		                        public void run () {
	        						// b_facebook_wait is still true here unless a GetMyProfile
	        						// response arrived after this login began. In that case the
	        						// cancel is dropped, and the cached profile, if any, is
	        						// reported instead.
	        						if(b_facebook_wait){
	        							return;
	        						}
	        						else{
	        							if(s_user_id.equals("")){
	        								LoginResult(0, "", "", "");
	        							}
	        							else{
	        								LoginResult(1, 
			        										s_user_id, 
			        										s_user_nickname, 
			        										FBaccessToken.getToken());
	        							}
	        						}
	                            }
		                    });
        				}
        				@Override
        				public void onError(FacebookException exception) {
            		        Toast.makeText(AppActivity.Instance(), exception.getMessage(), Toast.LENGTH_LONG).show();
            		        AppActivity.Instance().runOnGLThread(new Runnable() {
            		        	@Override
            		        	public void run () {
            		        		LoginResult(0, "", "", "");
            		        	}
            		        });
                		}
        			});   
                }
			}, 0);
        }
        else
        {
        	AppActivity.Instance().runOnGLThread(new Runnable() {
                @Override
                public void run () {
    				// Silent path: a token left from an earlier session goes straight to the
    				// profile fetch, with no login dialog.
    				if(com.facebook.AccessToken.getCurrentAccessToken()!= null){
    					FBaccessToken = AccessToken.getCurrentAccessToken();
    					RunGetMyProfile();
					}
					else{
						LoginResult(0, "", "", "");
					}
                }
         	});
        }
        
    }
    
    /**
     * Hops onto the GL thread before calling GetMyProfile, which then posts to the main looper.
     * The Graph response later comes back to the GL thread for LoginResult.
     */
    public static void RunGetMyProfile(){
    	Log.d(TAG, "RunGetMyProfile");    
    	AppActivity.Instance().runOnGLThread(new Runnable() {
			@Override
	        public void run () {
				GetMyProfile();
            }
		});   
    }
    
    /**
     * Requires FBaccessToken to be set; it is used for the request and read again when reporting.
     * The callback reports status 1 with whatever fields were read, or status 0 when no user id
     * was read.
     */
    public static void GetMyProfile(){
    	Log.d(TAG, "GetMyProfile");
    	Handler handler = new Handler(Looper.getMainLooper());
    	handler.postDelayed(new Runnable() {
    		@Override
    		public void run() {

    			GraphRequest graphRequest = GraphRequest.newMeRequest(FBaccessToken, new GraphRequest.GraphJSONObjectCallback() {
            		@Override
            		public void onCompleted(JSONObject object, GraphResponse response) {	
            			// Any response, even a failed one, ends the wait started by Login(true).
            			// s_user_id is cleared so that a lookup that reads nothing reports status
            			// 0.
            			b_facebook_wait = false;
            			s_user_id = "";
            			
            			if(object != null){
            				try{
            					s_user_id = object.getString("id");
            					s_user_nickname =  object.getString("name");
            					// Reads picture.data.url, the nesting the fields=picture parameter
            					// returns. If id and name parse but picture is missing, the
            					// exception leaves s_user_id set, so status 1 is still reported
            					// with the older thumbnail.
            					s_user_thumbnail = object.getJSONObject("picture").getJSONObject("data").getString("url");
            					
            					Log.d(TAG, " Facebook profile -object- received successfully (id : " + s_user_id + "" +
            							"name : " + s_user_nickname + "" +
            							"thumbnail : " + s_user_thumbnail + ")");
            				}
            				catch(JSONException e){
            					Log.d(TAG, " Facebook profile receive failed..");
            					e.printStackTrace();
            				}
            			}
            			else{
            				if(Profile.getCurrentProfile() != null){
            					
            					s_user_id = Profile.getCurrentProfile().getId();
            					s_user_nickname =  Profile.getCurrentProfile().getName();
            					// The fallback profile uses the SDK's cached Profile with a 50x50
            					// picture URI instead of the Graph response.
            					s_user_thumbnail = Profile.getCurrentProfile().getProfilePictureUri(50, 50).toString();
            					Log.d(TAG, " Facebook profile received successfully (id : " + s_user_id + "" +
            							"name : " + s_user_nickname + "" +
            							"thumbnail : " + s_user_thumbnail + ")");
            				}
            				else{
            					if(response.getJSONObject()!= null)
            					{
		            				try{
		            					s_user_id = object.getString("id");
		            					s_user_nickname =  object.getString("name");
		            					s_user_thumbnail = object.getJSONObject("picture").getJSONObject("data").getString("url");
		            				}
		            				catch(JSONException e){
		            					e.printStackTrace();
		            				}
            					}
            				}
            			}
            			AppActivity.Instance().runOnGLThread(new Runnable() {
        					@Override
        	                public void run () {
        						if(s_user_id.equals("")){
        							LoginResult(0, "", "", "");
        							return;
        						}
        						// The fourth argument receives the access token string, not the
        						// thumbnail. The thumbnail stays only in s_user_thumbnail.
        						LoginResult(1, 
        										s_user_id, 
        										s_user_nickname, 
        										FBaccessToken.getToken());
    	                    }
        				});
		             }
                });
            	Bundle parameters = new Bundle();
                // Limits the /me response to the three fields read above.
                parameters.putString("fields", "id,name,picture");
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();
    		}
    	}, 0);
    }
    
    /**
     * Returns without calling LoginResult when no token exists. Otherwise it revokes the app's
     * permissions with a DELETE on /me/permissions, and only clears the local SDK login once that
     * request completes.
     */
    public static void LogoutFacebook(){
		if(LoginManager.getInstance() != null)
		{
            Log.d(TAG, "FACEBOOK LOGOUT");
            
        	if (AccessToken.getCurrentAccessToken() == null) {
				return; // already logged out
			}

			new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest
					.Callback() {
					@Override
					public void onCompleted(GraphResponse graphResponse) {
						LoginManager.getInstance().logOut();
					}
			}).executeAsync();
        	
        	// This is queued right after the DELETE starts, without waiting for it, so
        	// FBaccessToken may still be the token being revoked; the game is told it is logged out.
        	AppActivity.Instance().runOnGLThread(new Runnable() {
        		@Override
                public void run () {
        			FBaccessToken = AccessToken.getCurrentAccessToken();
                    LoginResult(0, "", "", "");
                }
        	});
		}
    }
    
    /**
     * Opens a game-request dialog without fixed recipients. On success, each chosen recipient id
     * goes to FbAddInviteFriend, and FbRequestInviteFriends is then queued on the GL thread.
     * Cancel and error report nothing to native code.
     */
    public static void ShowInviteFriendsFB(){
		if(FBcallbackInvite == null){ 
		  	FBcallbackInvite = CallbackManager.Factory.create(); 
		}
		// Set before the dialog opens so onActivityResult sends the shared game-request code to
		// FBcallbackInvite.
		FBisRequestInvite = true;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				GameRequestDialog requestDialog = new GameRequestDialog(AppActivity.Instance());
				requestDialog.registerCallback(FBcallbackInvite, new FacebookCallback<GameRequestDialog.Result>() {
				    public void onSuccess(GameRequestDialog.Result result) {	
				    	for(String to_id : result.getRequestRecipients())
				    	{
				    		// These native calls run on the SDK callback thread, unlike
				    		// FbRequestInviteFriends, which is posted to the GL thread after all
				    		// ids are added.
				    		FbAddInviteFriend(to_id);
				    	}
				    	AppActivity.Instance().runOnGLThread(new Runnable() {
				    		@Override
				            public void run () {
				    			FbRequestInviteFriends();
				            }
				    	});	
				    }
	    			public void onCancel() {

	    			}
	    		
	    			public void onError(FacebookException error) {

		    		}
				});
		
				GameRequestContent content = new GameRequestContent.Builder()
				.setMessage("친구 초대")
				.setTitle("Idle Store")
				.build();
					  	
				requestDialog.show(content);
			}
		}, 0);
	}
	
    private native static void FbAddInviteFriend(String to_id);
	private native static void FbRequestInviteFriends();
	
	/**
	 * Page size and running offset for GetFriendsList. The offset is shared static state, so two
	 * friend listings running at once would disturb each other.
	 */
	public static int g_facebook_friends_limit = 25;
    public static int g_facebook_friends_offset = 0;
    
    /**
     * Fetches one page of friends with FBaccessToken, passes each id and name to
     * AddFriendForFacebook, and calls itself for the next page while pages come back full. For
     * example, 60 friends give pages at offsets 0, 25 and 50 with 25, 25 and 10 entries, and the
     * short third page ends the listing.
     */
    public static void GetFriendsList(){
    	Log.d(TAG, "GetFriendsList : offset - " + g_facebook_friends_offset);
    	
    	GraphRequest request = GraphRequest.newMyFriendsRequest(FBaccessToken, new GraphRequest.GraphJSONArrayCallback() {
            public void onCompleted(JSONArray nowFriends, GraphResponse response) {  
            	try {
					// An empty page also ends the listing. With exactly 50 friends, the third
					// request at offset 50 returns nothing and lands here.
					if(nowFriends == null || nowFriends.length() == 0){
						Log.d(TAG, "friends array 0");
						AppActivity.Instance().runOnGLThread(new Runnable() {
							@Override
	                        public void run () {
								EndFriendForFacebook();
	                        }
                		});
					}
					else{
						for(int i = 0; i < nowFriends.length(); i++){					
							JSONObject jsonObject = nowFriends.getJSONObject(i);
						    String id = jsonObject.getString("id");
						    String name = jsonObject.getString("name");
		            	
						    Log.d(TAG, "add friends " + id);
						    AddFriendForFacebook(id, name);
						}
								
						// A page shorter than the limit is taken as the last one.
						if(nowFriends.length() < g_facebook_friends_limit){
							Log.d(TAG, "end friends");
							AppActivity.Instance().runOnGLThread(new Runnable() {
								@Override
		                        public void run () {
									EndFriendForFacebook();
		                        }
                			});
						}
						else{
							g_facebook_friends_offset += g_facebook_friends_limit;
							GetFriendsList();
						}
					}
				} catch (JSONException e) {
					// A malformed entry ends the listing early. Friends already added from earlier
					// entries stay added.
					AppActivity.Instance().runOnGLThread(new Runnable() {
						@Override
                        public void run () {
							EndFriendForFacebook();
                        }
        			});
				}
         	}
        });
    	
    	Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");
        parameters.putInt("limit", g_facebook_friends_limit);
        parameters.putInt("offset", g_facebook_friends_offset);
        request.setParameters(parameters);
        request.executeAsync();
    }
    
    /**
     * Entry point for a full friend listing. It resets the offset to 0 on the main thread before
     * requesting the first page.
     */
    public static void GetFriendsForFacebook(){
    	Handler handler = new Handler(Looper.getMainLooper());
    	handler.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			g_facebook_friends_offset = 0;
        		GetFriendsList();
    		}
    	}, 0);
    }
	
	private native static void AddFriendForFacebook(String facebookId, String name);
	private native static void EndFriendForFacebook();
	
	public static String s_request_uid;
	public static String s_request_title;
	public static String s_request_msg;
	
	/**
	 * Arguments are kept in static fields that the posted runnable reads later, so a second call
	 * before it runs replaces the first call's recipient and text. The dialog targets that single
	 * recipient. Native code gets 0 on success and 1 on cancel or error.
	 */
	public static void ShowFBRequest(String to_uid, String title, String msg){
		if(FBcallbackRequest == null){ 
			FBcallbackRequest = CallbackManager.Factory.create(); 
		}
		
		s_request_uid = to_uid;
		s_request_title = title;
		s_request_msg = msg;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				GameRequestDialog requestDialog = new GameRequestDialog(AppActivity.Instance());
				requestDialog.registerCallback(FBcallbackRequest, new FacebookCallback<GameRequestDialog.Result>() {
				    public void onSuccess(GameRequestDialog.Result result) {
				    	Log.d(TAG, "FBRequest : Success");	
				    	AppActivity.Instance().runOnGLThread(new Runnable() {
					        @Override
			                public void run () {
								ReceiveMessageFromFacebook(0);
			                }
				    	});
				    }
	    			public void onCancel() {
	    				Log.d(TAG, "FBRequest : Cancle");
	    				AppActivity.Instance().runOnGLThread(new Runnable() {
					        @Override
			                public void run () {
								ReceiveMessageFromFacebook(1);
			                }
	    				});
	    			}
	    			public void onError(FacebookException error) {
	    				Log.d(TAG, "FBRequest : Error");
	    				AppActivity.Instance().runOnGLThread(new Runnable() {
					        @Override
			                public void run () {
	    						ReceiveMessageFromFacebook(1);
			                }
	    				});
	    			}
				});
				
				List<String> to_list = new ArrayList<String>();
				to_list.add(s_request_uid);
					  	
				GameRequestContent content = new GameRequestContent.Builder()
				.setMessage(s_request_msg)
				.setTitle(s_request_title)
				.setRecipients(to_list)
				.build();
				
				requestDialog.show(content);
			}
		}, 0);	
	}
	
	
	public static String s_turn_uid;
	public static String s_turn_title;
	public static String s_turn_msg;
	
	/**
	 * Same flow as ShowFBRequest, but with its own static fields and the TURN action type. It also
	 * shares FBcallbackRequest, so both dialogs' results arrive through that one manager.
	 */
	public static void ShowFBRequestTurn(String to_uid, String title, String msg){
		if(FBcallbackRequest == null){ 
			FBcallbackRequest = CallbackManager.Factory.create(); 
		}
		
		s_turn_uid = to_uid;
		s_turn_title = title;
		s_turn_msg = msg;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				GameRequestDialog requestDialog = new GameRequestDialog(AppActivity.Instance());
				requestDialog.registerCallback(FBcallbackRequest, new FacebookCallback<GameRequestDialog.Result>() {
				    public void onSuccess(GameRequestDialog.Result result) {
				    	Log.d(TAG, "FBRequest : Success");	
				    	AppActivity.Instance().runOnGLThread(new Runnable() {
					        @Override
			                public void run () {
								ReceiveMessageFromFacebook(0);
			                }
				    	});
				    }
	    			public void onCancel() {
	    				Log.d(TAG, "FBRequest : Cancle");
	    				AppActivity.Instance().runOnGLThread(new Runnable() {
					        @Override
			                public void run () {
								ReceiveMessageFromFacebook(1);
			                }
	    				});
	    			}
	    			public void onError(FacebookException error) {
	    				Log.d(TAG, "FBRequest : Error");
	    				AppActivity.Instance().runOnGLThread(new Runnable() {
					        @Override
			                public void run () {
	    						ReceiveMessageFromFacebook(1);
			                }
	    				});
	    			}
				});
				
				List<String> to_list = new ArrayList<String>();
				to_list.add(s_turn_uid);
					  	
				GameRequestContent content = new GameRequestContent.Builder()
				.setMessage(s_turn_msg)
				.setRecipients(to_list)
				.setTitle(s_turn_title)
				.setActionType(GameRequestContent.ActionType.TURN)
				.build();
				
				requestDialog.show(content);
			}
		}, 0);
	}
	
	/**
	 * Receives 0 for a sent request and 1 for a canceled or failed one.
	 */
	private native static void ReceiveMessageFromFacebook(int status);
	
	private native static void LoginManualSuccess();
	
	/**
	 * Called with status 1 and the user id, name and token on success. Every failure path here
	 * calls it with status 0 and empty strings.
	 */
	private native static void LoginResult(int status, String userid, String nickname, String profileImg);
}

/*
 * Copies the user's friends and groups from the server into the local database.
 * processContactsAndGroups first saves two fixed entries, "item_new_friends" and "item_groups",
 * with localized nicknames, and requests group details through sync_groups. It then sends
 * sync_friends a map from each stored contact's server id to its md5, or an empty map until
 * SYSN_FRIEND_MUST_ONCE has been set. The friend response is parsed on a worker thread: entries
 * marked "del" are removed, the others are saved, the in-memory contact list in MyApp is rebuilt
 * from the database, and the latch is counted down. The group request is not tied to the latch;
 * once groups are saved, setMyGroupAdmin marks the ones listed in admin_grp_lst.
 */
package cn.com.fensanix.vxia.server;

import android.content.ContentValues;
import android.content.Context;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.Group;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.PingYinUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 
 * 同步用户好友到本地
 */
public class SyncUsersToLocal {
	private Context context;
	/**
	 * Comma-separated group ids, matched against the keys of the local group map in
	 * setMyGroupAdmin.
	 */
	private String admin_grp_lst;
	private UserDao userDao;

	private GroupDao groupDao;


	public SyncUsersToLocal(Context context, String admin_grp_lst) {
		this.context = context;
		this.admin_grp_lst = admin_grp_lst;
		userDao = new UserDao(context);

		groupDao = new GroupDao(context);	
	}

		

	/**
	 * @param detelelistUsers
	 */
	private synchronized void deleteContact(final List<String> detelelistUsers) {
		// A null or empty list returns without starting a thread.
		if (detelelistUsers == null || detelelistUsers.size() <= 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String username : detelelistUsers) {
					if(StringUtil.isNull(username)){
						continue;
					}
				}
			}
		}).start();		
	}

	/**
	 * Tolerates a null latch; each friend-sync path calls it exactly once.
	 */
	private void finishLoad(CountDownLatch latch) {
		if (null != latch) {
			latch.countDown();
		}
	}

	/**
	 * 根据群id取群信息.
	 */

	private synchronized void getGroupById( String grpids) {
		// Without a logged-in user, no request is made.
		if (StringUtil.isNull(MyPreference.getInstance()
				.getLoginUserId())) {
			return;
		}		
		try {
			String url = UrlUtil.getMysessUrl("sync_groups");
			ContentValues params = new ContentValues();
			params.put("style", "hx");
			params.put("data", grpids);
			ConnServer.postAsyncMySess(url,1000 * 10, params,
					new HttpCallBack() {
						@Override
						public void onMySuccess(final String responseInfo) {
							super.onMySuccess(responseInfo);

							JSONObject jsonObject = JSON
									.parseObject(responseInfo);
							// Only a 200 status saves groups; setMyGroupAdmin runs after the loop
							// so that the admin lookup sees the newly saved rows.
							if (jsonObject.getString("status")
									.equalsIgnoreCase("200")) {
								Group nstmpInfoUser;
								JSONArray jarray = jsonObject
										.getJSONArray("list");
								JSONObject elemObj; 
								for (int i = 0; i < jarray.size(); i++) {
									elemObj = jarray.getJSONObject(i);

									// Missing fields default to an empty string, and "num" falls
									// back to 0 when it cannot be parsed.
									nstmpInfoUser = new Group(StringUtil
											.getDefaultValueFromMap(elemObj,"hx_grpid", "").toString());
						            nstmpInfoUser.setNick(StringUtil.
						            		getDefaultValueFromMap(elemObj,"name", "").toString());
						            nstmpInfoUser.setAvatar(
						            		StringUtil.getDefaultValueFromMap(elemObj,"img", "").toString());
						            nstmpInfoUser.setVxgroupId(StringUtil.
						            		getDefaultValueFromMap(elemObj,"id", "").toString());
						            nstmpInfoUser.setAdminId(StringUtil.
						            		getDefaultValueFromMap(elemObj,"admin", "").toString());
						            nstmpInfoUser.setNum(IntegerUtil
						    				.parseInt(StringUtil.getDefaultValueFromMap(elemObj, "num", "").toString(), 0));						            
						            // The toned full pinyin (comma-separated) and the short pinyin
						            // are both derived from the nickname just set.
						            nstmpInfoUser.setPyAll(PingYinUtil.INSTANCE
						            		.convertToPinyinString_Tone(
						            				nstmpInfoUser.getNick(),","));
						            nstmpInfoUser.setPy(PingYinUtil.INSTANCE
						            		.getShortPinyin(nstmpInfoUser.getNick()));

						           
									// A failed save for one group is printed and the loop
									// continues with the next group.
									try {
										groupDao.saveGroup(nstmpInfoUser);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								setMyGroupAdmin();
							}

						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Sends a JSON map of server id to md5 together with a fixed vx_ver; the latch is released on
	 * failure, on send errors and, after processing, in the finally block.
	 */
	private synchronized void getUserinfoByVXid(
			Map<String, String> input_UserInfos, final CountDownLatch latch) {

		// Without a logged-in user, the latch is released immediately so the caller does not
		// block.
		if (StringUtil.isNull(MyPreference.getInstance()
				.getLoginUserId())) {
			finishLoad(latch);
			return;
		}

		try {
			String url = UrlUtil.getMysessUrl("sync_friends");
			ContentValues params = new ContentValues();
			params.put("vx_ver", "20160627");
			params.put("data", JSON.toJSONString(input_UserInfos));
			ConnServer.postAsyncMySess(url, 1000 * 10, params,
					new HttpCallBack() {
						@Override
						public void onMyFailure(String eMsg) {
							super.onMyFailure(eMsg);
							finishLoad(latch);
						}
						@Override
						public void onMySuccess(final String responseInfo) {
							super.onMySuccess(responseInfo);
							// The response is handled on a separate thread, so the database work
							// is kept off the HTTP callback.
							new ThreadManager.MyCommonThread() {
								@Override
								public void onMySynchronousTask() {
									super.onMySynchronousTask();
									try {

									JSONObject jsonObject = JSON
											.parseObject(responseInfo);
									if (jsonObject.getString("status")
													.equalsIgnoreCase("200")) {
										User nstmpInfoUser;
										JSONArray jarray = jsonObject
												.getJSONArray("list");
										JSONObject elemObj;
										List<User> l_Userinfo = new ArrayList<User>();

										// 删除的用户
										List<String> detelelistUsers = new ArrayList<String>();

										for (int i = 0; i < jarray.size(); i++) {
											// Each entry has its own try, so one malformed entry
											// is skipped without losing the rest of the list.
											try {

												elemObj = jarray.getJSONObject(i);

                                            String fflag = StringUtil.getDefaultValueFromMap(elemObj, "diff",
                                                    "").toString();
                                            // The server's fid is converted to the local contact
                                            // key before it is used to delete or save.
                                            String tmpFid = StringUtil.getHXId(elemObj.getString("fid"));

                                            if (StringUtil.isNotNull(fflag)
                                                    && "del".equalsIgnoreCase(fflag)) {
                                                detelelistUsers.add(tmpFid);
                                            } else {
                                                nstmpInfoUser = new User(tmpFid);
                                                nstmpInfoUser.setNick(StringUtil.getDefaultValueFromMap(elemObj,
                                                        "fnick", "").toString());
                                                nstmpInfoUser.setAvatar(StringUtil.getDefaultValueFromMap(elemObj,
                                                        "fimg", "").toString());

                                                String pyStr = StringUtil.getDefaultValueFromMap(elemObj, "py",
                                                        "").toString();
                                                nstmpInfoUser.setPy(pyStr);
                                                nstmpInfoUser.setPyall(elemObj.getString("pyall"));
                                                nstmpInfoUser.setUserMd5(elemObj.getString("md5"));
                                                nstmpInfoUser.setSch_op(elemObj.getString("sch_op"));
                                                // With fstar "1", the header is built from the first
                                                // letter of py, uppercased ("zhang" gives "Z");
                                                // otherwise it is "*". An empty py makes substring
                                                // throw, so that entry is skipped by the catch.
                                                if (elemObj.getString("fstar").equalsIgnoreCase("1")) {
                                                    String headerName = pyStr.substring(0, 1).toUpperCase();
                                                    nstmpInfoUser.setHeader(
                                                            StringUtil.getUserHeader(
                                                                    headerName));

                                                } else {

                                                    nstmpInfoUser.setHeader("*");
                                                }

                                                l_Userinfo.add(nstmpInfoUser);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        }

                                        // Deletions are applied before the new and changed
                                        // contacts are saved.
                                        if(detelelistUsers.size() > 0) {
                                            deleteContact(detelelistUsers);

                                            if (detelelistUsers.size() > 0) {
                                                userDao.deleteContacts(
                                                        detelelistUsers
                                                                .toArray(new String[detelelistUsers.size()]));
                                            }
                                        }

                                        if (l_Userinfo.size() > 0) {
                                            userDao.saveContactList(l_Userinfo);
                                        }
                                        // Setting this flag makes later runs send the stored md5s
                                        // instead of an empty map.
                                        MyPreference.getInstance()
                                                .setBooleanValue(
                                                        "SYSN_FRIEND_MUST_ONCE",
                                                        true);
                                        MyPreference.getInstance()
                                                .storeSyncUserState(true);

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // 不管如何，都要重新获取一次
                                    Map<String, User> users = userDao.getContactList();
                                    // MyApp receives a fresh ConcurrentHashMap copy of the
                                    // database contacts, or null when the DAO returns null.
                                    if (users != null) {
                                        ConcurrentHashMap<String, User> userList
                                                = new ConcurrentHashMap<String, User>();

                                        userList.putAll(users);
                                        MyApp.getMyApp().setContactList(userList);
                                    } else {
                                        MyApp.getMyApp().setContactList(null);
                                    }
                                    // Runs after the contact list is published, so a caller woken
                                    // by the latch sees the refreshed list.
                                    finishLoad(latch);
                                }
                                        }
                                    }.start();
								}
							});
				} catch(Exception e){
					// Exceptions while preparing or sending the request release the latch.
					finishLoad(latch);
				}

            }

           


	/**
	 * 从网络获得后，设置本人的群组管理权限
	 */
	private synchronized void setMyGroupAdmin() {
		// Without a logged-in user, nothing is updated.
		if (StringUtil.isNull(MyPreference.getInstance()
				.getLoginUserId())) {
			return;
		}

		if (StringUtil.isNotNull(admin_grp_lst)) {
			// Example: "g1,g2" splits into g1 and g2, and each one found in the local group map is
			// updated with the login user id; ids that are not stored locally are skipped.
			String[] tmpadmin_grp_lst = admin_grp_lst.split(",");
			Group tmpuser;
			Map<String, Group> groupMap = groupDao.getGroupList();
			String strid = MyPreference.getInstance()
					.getLoginUserId();
			for (String tmpadmin_grpid : tmpadmin_grp_lst) {
				// 得到Group User;
				tmpuser = groupMap.get(tmpadmin_grpid);
				if (tmpuser != null) {
					groupDao.updateContact(tmpadmin_grpid, strid);
				}
			}
		}

	}

	/**
	 * Returns as soon as the friend request is sent; the latch tracks only the friend sync, not
	 * the group request.
	 */
	public synchronized void processContactsAndGroups(final CountDownLatch latch)
    {
		//先处理一些特殊的用户
		try {
			List<String> usernames = new ArrayList<String>();
			Map<String, User> contactList = userDao.getContactList();
			// Both fixed entries are saved again on every call, with nicknames taken from string
			// resources.
			User newFriendsUser = new User("item_new_friends");
			newFriendsUser.setNick(context.getResources().getString(R.string.Application_and_notify));
			userDao.saveContact(newFriendsUser);
			User groupsUser = new User("item_groups");
			groupsUser.setNick(context.getResources().getString(R.string.group_chat));
			groupsUser.setHeader("");
			userDao.saveContact(groupsUser);
			Map<String, String> userMd5s = new HashMap<String, String>();
			for (String name : usernames) {
				User contact = contactList.get(name);
				if (contact == null) {
					userMd5s.put(StringUtil.getVXId(name), "");
					continue;
				}
				userMd5s.put(StringUtil.getVXId(name), contact.getUserMd5());
			}
			groupDao.getGroupList();
			groupDao.getGroupList();
			List<String> grpids = new ArrayList<String>();
			// The joined groups came from the chat SDK, which is gone: the server's sync_groups answers them all.
			getGroupById(StringUtil.join(grpids, ","));
		} catch (Exception e) {
			// Errors in the fixed-entry and group stage are reported and do not stop the friend
			// sync below.
			BuglyManager.INSTANCE.uploadExceptionToBugly(e);
		}

		Map<String, String> input_UserInfos = new HashMap<String, String>();

		
		// Until a successful friend sync has set this flag, the request carries an empty map.
		if (MyPreference.getInstance()
				.getBooleanValue("SYSN_FRIEND_MUST_ONCE",false)) {
			Map<String, User> userList = userDao.getContactList();
			if (userList != null && userList.size() > 0) {
				try {
					User user;
					String username;
					Iterator<Map.Entry<String, User>> iterator = userList
							.entrySet().iterator();
					while (iterator.hasNext()) {						
						// A failing entry is reported and skipped, and the rest are still added to
						// the map.
						try {
							Map.Entry<String, User> entry = iterator.next();
							username =entry.getKey();
							user = entry.getValue();
							input_UserInfos.put(StringUtil
									.getVXId(username), user.getUserMd5());
						} catch (Exception e) {
							BuglyManager.INSTANCE.uploadExceptionToBugly(e);
						}
					}
				} catch (Exception e) {
					BuglyManager.INSTANCE.uploadExceptionToBugly(e);
				}
			}
		}


        // Always reached, even if the group stage threw, so the latch is eventually counted down.
        getUserinfoByVXid(input_UserInfos, latch);
        return;
	}


		

}

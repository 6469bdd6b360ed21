/*
 * Two-tier cache keyed by a map or collection name and a key: Hazelcast client maps come first,
 * then a MongoDB collection of Java-serialized entries. Settings are read from Config once at
 * class load into static fields, and one MongoClient is shared by all instances. Reads try
 * Hazelcast and fall back to MongoDB only when that yields null, while writes and removals go to
 * each enabled tier. The Hazelcast tier is used only while a lifecycle listener reports the client
 * connected, and repeated MongoDB timeouts switch the MongoDB tier off for the whole JVM.
 */
package kr.co.renvetor.cache;

import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.config.ListenerConfig;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.hazelcast.core.LifecycleEvent;
import com.hazelcast.core.LifecycleListener;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoTimeoutException;
import com.mongodb.ReadPreference;
import com.mongodb.ServerAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kr.co.renvetor.conf.Config;
import kr.co.renvetor.dao.DataContext;
import kr.co.renvetor.log.Logger;
import kr.co.renvetor.log.LoggerFactory;

public class OverpassCache {

	private HazelcastInstance client = null;
	/**
	 * Written by the Hazelcast lifecycle listener thread and read by callers through checkCache,
	 * hence volatile.
	 */
	private volatile boolean isAvailable = false;
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Both flags are static, so every instance follows them; mongoEnable is also cleared at run
	 * time after three timeouts in a row.
	 */
	private static boolean hazelCastEnable = false;
	private static boolean mongoEnable = false;

	private static int mongodbConnectionsPerHost = 0;
	private static int connectTimeout 			 = 0;
	private static int maxConnectionLifeTime	 = 0;
	private static boolean socketKeepAlive		 = false;
	private static int socketTimeout			 = 0;

	private static String mongoNodes = "";
	private static String mongodbNm = "";
	private static String user = "";
	private static String passwd = "";
	/**
	 * Set by getMongoDB from the result of each authenticate call.
	 */
	private boolean auth = false;


	static {
		// Values are read in order, and an IOException stops reading and leaves every later field
		// at its initializer.
		try {
			hazelCastEnable = Config.getBoolean("hazelcast.enabled");
			mongoEnable		= Config.getBoolean("mongodb.cache.enabled");

			mongodbConnectionsPerHost = Config.getInt("mongodb.connectionsPerHost");
			connectTimeout =  Config.getInt("mongodb.connectTimeout");

			// A configured 0 means the default pool size of 50 connections per host.
			if (mongodbConnectionsPerHost == 0) {
				mongodbConnectionsPerHost = 50;
			}

			maxConnectionLifeTime = Config.getInt("mongodb.maxConnectionLifeTime");
			socketKeepAlive = Config.getBoolean("mongodb.socketKeepAlive");
			socketTimeout = Config.getInt("mongodb.socketTimeout");

			mongoNodes	= Config.getString("mongodb.cache.nodes");
			mongodbNm	= Config.getString("mongodb.cache.db");
			user		= Config.getString("mongodb.cache.user");
			passwd 		= Config.getString("mongodb.cache.password");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Shared client created lazily; getMongoClientInstance is synchronized so concurrent first
	 * calls create only one.
	 */
	public static MongoClient mongoClientInstance = null;

	public static synchronized MongoClient getMongoClientInstance() {

		// Config values are in seconds and are scaled to milliseconds, e.g. a connectTimeout of 10
		// gives 10000 ms; the wait for a pooled connection is fixed at 30 s.
		MongoClientOptions options = new MongoClientOptions.Builder()
		.connectionsPerHost(mongodbConnectionsPerHost)
		.connectTimeout(connectTimeout * 1000)
		.maxWaitTime(30000)
		.maxConnectionLifeTime(maxConnectionLifeTime * 1000)
		.socketKeepAlive(socketKeepAlive)
		.socketTimeout(socketTimeout * 1000)
		.heartbeatConnectRetryFrequency(2000)
		.build();

		try {
			ArrayList<ServerAddress> addr = new ArrayList<ServerAddress>();

			// mongoNodes is a comma-separated list, each entry parsed by ServerAddress, e.g.
			// "a:27017,b:27017" gives two addresses.
			for(String node : mongoNodes.split(",")) {    
				addr.add(new ServerAddress(node));
			}

			// The address list and options are built on each call but only used when no client
			// exists yet.
			if (mongoClientInstance == null) {
				mongoClientInstance = new MongoClient(addr, options);
				mongoClientInstance.setReadPreference(ReadPreference.nearest());
				System.out.println("###################11 getMongoClientInstance() 생성 ");
			}

		} catch (Exception e) {
			// On failure the current field, possibly null, is returned.
			e.printStackTrace();
		}

		return mongoClientInstance;
	}


	/**
	 * Returns the cache database, authenticating with the configured user on every call; any
	 * failure is printed and yields null, which callers treat as a reason to skip MongoDB.
	 */
	private DB getMongoDB() {

		DB mongoDb = null;

		try {			

			mongoDb = getMongoClientInstance().getDB(mongodbNm);

			auth = mongoDb.authenticate(user, passwd.toCharArray());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mongoDb; 
	}


	/**
	 * Serializes obj with Java serialization and returns null if writing fails, e.g. for a value
	 * that is not Serializable.
	 */
	private byte[] toByteArray(Object obj) {

		byte[] bytes = null;
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;

		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			bytes = bos.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			try {

				if (oos != null) {
					oos.flush();
					oos.close();
				}
				if (bos != null) {
					bos.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bytes;
	}

	/**
	 * Reverse of toByteArray; any failure, including a null array, is printed and yields null.
	 */
	private Object toObject(byte[] bytes) {
		Object obj = null;

		ObjectInputStream ois = null;
		ByteArrayInputStream bis = null;

		try {

			bis = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bis);
			obj = ois.readObject();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (ois != null) {
					ois.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}


	/**
	 * name and password are the Hazelcast group credentials and addresses the member list.
	 */
	public OverpassCache(String name, String password, String[] addresses) {
		try {

			if(hazelCastEnable) {
				ClientConfig config = new ClientConfig();
				config.getGroupConfig().setName(name).setPassword(password);
				config.setSmartRouting(true);
				config.addAddress(addresses);
				// track connection state so the cache is only used while connected
				config.addListenerConfig(new ListenerConfig(new LifecycleListener() {
					@Override
					public void stateChanged(LifecycleEvent event) {
						LifecycleEvent.LifecycleState state = event.getState();
						if(state == LifecycleEvent.LifecycleState.CLIENT_CONNECTED) {
							isAvailable = true;
						} else if(state == LifecycleEvent.LifecycleState.CLIENT_DISCONNECTED) {
							isAvailable = false;
						}
					}
				}));
				// Effectively unlimited reconnect attempts, one every 30 seconds, so the client
				// keeps trying instead of giving up.
				config.setConnectionAttemptLimit(Integer.MAX_VALUE);
				config.setConnectionAttemptPeriod(30000);
				client = HazelcastClient.newHazelcastClient(config);
			}
			
			if(mongoEnable) {
				// Creates the shared MongoClient up front.
				getMongoClientInstance();
			}
		} catch(Exception e) {
			// Construction errors are only logged, leaving client null, so checkCache returns
			// false and only MongoDB is used if it is enabled.
			logger.fatal(e);
		}
	}


	/**
	 * True only when a client exists and the listener last saw CLIENT_CONNECTED; it starts false
	 * until that event arrives.
	 */
	public boolean checkCache() {
		if(isAvailable == false || client == null) {
			return false;
		}
		return true;
	}



	/**
	 * Returns null when Hazelcast is unavailable, so callers must check the result.
	 */
	public Map<Object, Object> getMap(String id) {
		IMap map = null;

		if(checkCache()) {
			map = client.getMap(id);
		}

		return map;
	}

	/**
	 * Hazelcast is tried first; a miss, an error or an unavailable client all leave value null and
	 * fall through to MongoDB.
	 */
	public Object getValue(String id, Object key) {		
		Object value = null;

		if(checkCache()) {
			try {
				value = client.getMap(id).get(key);
			} catch (Exception e) {
				logger.fatal(e);
			}
		}

		if (mongoEnable && value == null) {

			DB mongodb = getMongoDB();
			if (mongodb == null) {
				return value;
			}
			// requestStart pins this thread's calls to one connection until requestDone runs in
			// the finally block.
			mongodb.requestStart();

			try {
				DBCollection table = mongodb.getCollection(id);

				BasicDBObject searchQuery = new BasicDBObject();
				searchQuery.put("_id", key);		

				long mongoLiveTime = 0;

				// Live time in seconds: the DataContext refresh time, or the configured
				// mongodb.cache.livetime when that is 0.
				mongoLiveTime = DataContext.instance().getCacheRefreshTime();

				if(mongoLiveTime == 0) {
					mongoLiveTime = Config.getLong("mongodb.cache.livetime");
				}

				// only entries inserted within the live time are valid
				long fromTime = System.currentTimeMillis() - (mongoLiveTime * 1000);
				long toTime   = System.currentTimeMillis();

				// With a live time of 600, fromTime is now minus 600000 ms, so only documents
				// whose insert_dt lies in the last ten minutes match.
				searchQuery.put("insert_dt", new BasicDBObject("$gte", new Date(fromTime)).append("$lte", new Date(toTime)));


				DBObject dbObj = null;

				// retry on failure; after repeated timeouts the mongo cache is disabled
				try {

					// Up to three attempts: the first retries on any exception, the second and
					// third only on MongoTimeoutException; other exceptions reach the outer catch
					// and value stays null.
					dbObj = table.findOne(searchQuery,null,ReadPreference.nearest());

				} catch (Exception e) {


					try {

						dbObj = table.findOne(searchQuery,null,ReadPreference.nearest());

					} catch (MongoTimeoutException e1) {

						System.out.println("##########################################");
						System.out.println("##########################################");
						System.out.println("Select(1) : Server Connection Error!!");
						e1.printStackTrace();
						System.out.println("Select(1) : Server Connection Error!!");
						System.out.println("##########################################"+mongoEnable);
						System.out.println("##########################################"+mongoEnable);

						try {

							dbObj = table.findOne(searchQuery,null,ReadPreference.nearest());

						} catch (MongoTimeoutException e2) {
							// The flag is static, so MongoDB reads and writes stop for every
							// instance from here on, and this call returns null.
							mongoEnable = false;
							System.out.println("##########################################");
							System.out.println("##########################################");
							System.out.println("Select(2) : Server Connection Error!!");
							e2.printStackTrace();
							System.out.println("Select(2) : Server Connection Error!!");
							System.out.println("##########################################"+mongoEnable);
							System.out.println("##########################################"+mongoEnable);

						}

					}


				}


				if (dbObj != null) {					
					// contents holds the bytes written by putValue through toByteArray.
					byte[] data = (byte[]) dbObj.get("contents");

					value = toObject(data);					
				}		

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				mongodb.requestDone();
			}

		}

		return value;
	}



	/**
	 * Writes to each enabled tier; the Hazelcast put is asynchronous and its errors are only
	 * logged.
	 */
	public void putValue(String id, Object key, Object value) {

		if(checkCache()) {
			try {
				// The Hazelcast entry expires after the DataContext refresh time in seconds, the
				// same window getValue applies on MongoDB when it is set.
				long ttl = DataContext.instance().getCacheRefreshTime();
				client.getMap(id).putAsync(key, value, ttl, TimeUnit.SECONDS);
			} catch (Exception e) {
				logger.fatal(e);
			}
		}


		if(mongoEnable) {

			DB mongodb = getMongoDB();
			if (mongodb == null) {
				return;
			}
			mongodb.requestStart();

			DBCollection table = mongodb.getCollection(id);

			BasicDBObject document = new BasicDBObject();

			// The key becomes _id, so save replaces any document already stored under the same
			// key.
			document.put("_id", key);			
			// insert_dt is what getValue compares against its live-time window.
			document.put("insert_dt", new Date());
			document.put("cache_key", DataContext.instance().getCacheKeyList());

			// If serialization fails this is null, and a later getValue read of the entry yields
			// null.
			document.put("contents", toByteArray(value));


			// retry on failure; after repeated timeouts the mongo cache is disabled
			try {
				// Same three-attempt scheme as getValue, but a non-timeout failure on a retry
				// propagates to the caller after requestDone runs.
				table.save(document);

			} catch (Exception ex) {
				try {

					table.save(document);			    

				} catch (MongoTimeoutException e1) {
					System.out.println("##########################################");
					System.out.println("##########################################");
					System.out.println("Save(1) : Server Connection Error!!");
					e1.printStackTrace();
					System.out.println("Save(1) : Server Connection Error!!");
					System.out.println("##########################################"+mongoEnable);
					System.out.println("##########################################"+mongoEnable);

					try {
						table.save(document);
					} catch (MongoTimeoutException e2) {
						mongoEnable=false; 
						System.out.println("##########################################");
						System.out.println("##########################################");
						System.out.println("Save(2) : Server Connection Error!!");
						e2.printStackTrace();
						System.out.println("Save(2) : Server Connection Error!!");
						System.out.println("##########################################"+mongoEnable);
						System.out.println("##########################################"+mongoEnable);

					}

				}
			} finally {
				mongodb.requestDone();
			}
		}

		return;
	}


	/**
	 * Removes the key from both tiers; unlike the read and write paths no request is pinned, and
	 * MongoDB errors are only logged.
	 */
	public void removeValue(String id, String key) {
		if(checkCache()) {
			try {
				client.getMap(id).remove(key);
			} catch (Exception e) {
				logger.fatal(e);
			}
		}

		if(mongoEnable) {
			DB mongodb = getMongoDB();
			try {
				if (mongodb != null) {
					mongodb.getCollection(id).remove(new BasicDBObject("_id", key));
				}
			} catch (Exception e) {
				logger.fatal(e);
			}
		}
	}
}

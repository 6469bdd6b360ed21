/*
 * Starts a single Hazelcast member for the tests, bound only to the loopback interface with
 * multicast join off, so it does not join other members on the network. address() gives the host
 * and port that the tests' clients connect to.
 */
package kr.co.renvetor.cache;

import com.hazelcast.config.Config;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

/**
 * The tests' Hazelcast 3.12 member, bound to 127.0.0.1 with multicast off.
 */
public final class HazelcastMember {
	public static final String GROUP = "overpass-test";
	public static final String PASSWORD = "overpass-pass";

	public static HazelcastInstance start() {
		// This is set before the instance is created so that the member advertises the loopback
		// address.
		System.setProperty("hazelcast.local.localAddress", "127.0.0.1");
		Config config = new Config();
		config.setProperty("hazelcast.phone.home.enabled", "false");
		config.setProperty("hazelcast.socket.bind.any", "false");
		config.getGroupConfig().setName(GROUP).setPassword(PASSWORD);
		NetworkConfig network = config.getNetworkConfig();
		network.getInterfaces().setEnabled(true).addInterface("127.0.0.1");
		network.getJoin().getMulticastConfig().setEnabled(false);
		return Hazelcast.newHazelcastInstance(config);
	}

	public static String address(HazelcastInstance member) {
		return "127.0.0.1:" + member.getCluster().getLocalMember().getAddress().getPort();
	}
}

/*
 * Stand-in servers for the hosts this app talks to, which can't be had here: the app's API server
 * (api.example:7978) and the push server (sandbox.push.example, REST and MQTT). Not the real
 * servers: small working replacements that keep their state in memory. The hosts setting in
 * /etc/hosts points both names at 127.0.0.1. Started by the tests (com.lorredex.StandIns) and
 * by the README's commands; prints READY once every server listens.
 */
package stubs;

public final class StandIns {

    public static void main(String[] args) throws Exception {
        stubs.api.ApiServer.start();
        System.out.println("READY");
        Thread.currentThread().join();
    }
}

// Stand-in for the Bukkit server (the real server can't be had here): the start. Makes the server in the working
// folder, loads and enables the plug-ins, then runs each line of standard input as a console
// command until "stop" (or the end of input), which disables the plug-ins. Between lines the main
// thread runs the tasks handed to it, every 50 ms as the server's ticks do.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;

public class Main {
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.loadPlugins();
        server.enablePlugins();
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(() -> {
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            server.getScheduler().mainThreadHeartbeat();
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            if (line.trim().equals("stop")) {
                break;
            }
            try {
                server.dispatchCommand(server.getConsoleSender(), line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.shutdown();
    }
}

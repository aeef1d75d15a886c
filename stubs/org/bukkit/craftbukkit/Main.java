// Stand-in for the Bukkit server (the real server can't be had here): the start. Makes the server in the working
// folder, loads and enables the plug-ins, then runs each line of standard input as a console
// command until "stop" (or the end of input), which disables the plug-ins.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.Server;

public class Main {
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.loadPlugins();
        server.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                try {
                    server.dispatchCommand(server.getConsoleSender(), line);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        server.shutdown();
    }
}

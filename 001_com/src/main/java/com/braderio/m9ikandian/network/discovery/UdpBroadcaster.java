/*
 * Wraps one DatagramSocket that can send unicast or broadcast datagrams and, on a background
 * thread, receive datagrams and hand each payload to a listener. The no-argument constructor gives
 * a sender on a system-chosen port, and the port constructor gives a receiver bound to that port.
 * Sending and receiving share the same socket, so ending the receive loop closes the socket for
 * sending as well.
 */
package com.braderio.m9ikandian.network.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class UdpBroadcaster {
    /**
     * Limited broadcast address; broadcast passes it through LanAddress.of before sending.
     */
    public static final String BROADCAST_ADDRESS = "255.255.255.255";


    public interface DataListener {
        /**
         * Called on the receive thread with the sender's host address, its port and a copy holding
         * exactly the received bytes.
         */
        void onReceive(String ip, int port, byte[] data);
    }

    private DatagramSocket socket;
    private ReceiveTask receiveTask;

    public UdpBroadcaster() {
        try {
            socket = new DatagramSocket();
            socket.setReuseAddress(true);

        } catch (SocketException e) {
            e.printStackTrace();
        }

    }

    /**
     * UDP接收端,绑定端口
     */
    public UdpBroadcaster(int port){
        try {
            // Created unbound so that address reuse is switched on before bind, since the option
            // only takes effect if set before binding.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
        } catch (SocketException e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开Socket的广播功能
     */
    public void enableBroadcast() {
        try {
            socket.setBroadcast(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置超时
     */
    public void setTimeout(int s) {
        try {
            // Milliseconds for each blocking receive, with zero meaning wait without limit; a
            // timeout throws SocketTimeoutException, an IOException, which ends the receive loop.
            socket.setSoTimeout(s);
        } catch (SocketException e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送UDP数据包
     */
    public void send(byte[] data, String ip, int port) {
        try {
            DatagramPacket packet = new DatagramPacket(data, data.length,
                    InetAddress.getByName(ip), port);
            socket.send(packet);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 广播
     */
    public void broadcast(byte[] data, int port) {
        send(data, LanAddress.of(BROADCAST_ADDRESS), port);
    }


    public void startListening(DataListener listener) {
        // Each call makes a new task and thread; a previous task is dropped without being stopped.
        this.receiveTask = new ReceiveTask();
        receiveTask.setListener(listener);
        new Thread(receiveTask).start();
    }

    public void stopListening() {
        // Only valid after startListening, because receiveTask is created there; closing the
        // socket wakes the blocked receive so the thread exits.
        receiveTask.stop();
        receiveTask = null;
    }

    public void setListener(DataListener listener) {
        receiveTask.setListener(listener);
    }


    class ReceiveTask implements Runnable {

        private DataListener listener;
        private volatile boolean running;

        public void setListener(DataListener listener) {
            this.listener = listener;
        }


        @Override
        public void run() {


            running = true;
            try {
                while (running) {

                        // A fresh 1024-byte buffer for each datagram; longer datagrams are cut to
                        // 1024 bytes by receive.
                        byte[] result = new byte[1024];
                        DatagramPacket packet = new DatagramPacket(result,
                                result.length);
                        socket.receive(packet);

                        // copyOfRange keeps only offset to offset+length, so the listener never
                        // sees the unused tail of the buffer.
                        if (listener != null)
                            listener.onReceive(packet.getAddress().getHostAddress(), packet
                                    .getPort(), Arrays.copyOfRange(packet.getData(), packet.getOffset(),
                                    packet.getOffset() + packet.getLength()));

                }
                // 关闭Socket
                socket.disconnect();
                socket.close();
            } catch (SocketException e) {
                // Reached when stop() closes the socket during a blocked receive, which ends the
                // loop.
                e.printStackTrace();
                running = false;
                socket.disconnect();
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                running = false;
                socket.disconnect();
                socket.close();
            }finally {
                socket.close();
            }

        }

        public void stop(){
            running = false;
            socket.close();
        }
    }


}

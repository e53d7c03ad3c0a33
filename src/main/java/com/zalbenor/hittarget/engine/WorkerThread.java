package com.zalbenor.hittarget.engine;

import java.util.Vector;

/**
 * A single thread that handles posted messages in order, with at most one queued message per type.
 */
public abstract class WorkerThread extends Thread {

    public static class Work {

    }

    public static class Message {

        public int type;
        public Work work;
        public boolean quit;
    }

    protected Object lock = new Object();
    public WorkerThread() {
        // The thread starts before subclass fields are set. run waits on the empty queue until the
        // first post.
        start();
        running = true;
    }

    public void shutdown() throws InterruptedException {

        Message msg = new Message();
        msg.type = -1;      // no WorkType has this ordinal
        msg.work = null;
        msg.quit = true;    //不进行处理，是致死的，启动退出循环方法

        // No posted message has type -1, so enqueue never drops this quit as a duplicate.
        enqueue(msg, false);

        // Waits for run to reach the quit message. Calling this on the worker thread itself would
        // wait forever.
        join();

        running = false;

    }

    public abstract void handle(int type, Work data ) throws InterruptedException  ;

    public void post(int type, Work work, boolean clear ) throws InterruptedException {

        Message msg = new Message();
        msg.type = type;    //消息的类型
        msg.work = work;    //消息的对象数据，继承自work
        msg.quit = false;

        enqueue( msg, clear );
    }

    /**
     * With clear, everything pending is discarded first. A duplicate type keeps the older queued
     * message and discards the new work object.
     */
    protected void enqueue( Message msg, boolean clear ) {

        synchronized ( lock ) {

            if ( clear ) {
                queue.clear();      //是否啊清空之前的东西
            }

            boolean add = true;
            //If q has been empty,jump over this,add this,notify
            for ( int i = 0; i < queue.size(); i++ ) {
                //取出q里面的元素与传入的作比较看是否 Message begin all the same
                //if does, then jump this
                if ( queue.elementAt(i).type == msg.type ) {
                    add = false;    //HAVE THE same message ,jump over
                    break;
                }
            }

            if ( add ) {
                queue.add(msg);
            }

            // Wakes the waiting worker even when nothing was added.
            lock.notify();

        }
    }

    protected Vector<Message> queue = new Vector<Message>();
    boolean running;

    @Override
    public void run() {

        Message msg;

        for ( ; ; ) {
            try {
                synchronized ( lock ) {

                    while ( queue.size() == 0 ) {
                        lock.wait();
                    }

                    msg = queue.firstElement();
                    queue.remove(msg);
                }

                // The lock is released before handling, so handlers can post follow-up messages
                // without blocking.
                if ( msg.quit ) {
                    break;
                }

                handle( msg.type, msg.work );

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

}

/*
 * Routes each message taken from the worker queue to the matching engine frame method on the
 * worker thread, passing itself as the worker. A stop message only sets the state to idle.
 */
package com.zalbenor.hittarget.engine;

class MessageDispatcher extends WorkerThread {

    /**
     * Same package, so the engine's protected frame methods can be called from here.
     */
    final BlockEngine engine;

    MessageDispatcher( BlockEngine engine ) {
        this.engine = engine;
    }

    @Override
    public void handle( int type, Work data ) throws InterruptedException {

        // Every posted Work is an ActionState, and type is a WorkType ordinal. Reordering the enum
        // changes dispatch.
        BlockEngine.ActionState action = (BlockEngine.ActionState)data;
        BlockEngine.WorkType work = BlockEngine.WorkType.values()[type];

        //worktype在接收端分类处理
        switch ( work ) {

            case kMsgRender:
                engine.render(action, this);
                break;

            case kMsgMove:
                engine.move(action, this);
                break;

            case kMsgFollowUp:
                engine.followUp(action, this);
                break;

            case kMsgAdjust:
                engine.adjust(action, this);
                break;

            case kMsgFire:
                engine.fire(action, this);
                break;

            case kMsgStop:
                // With the state idle, every frame loop stops reposting on its next check.
                action.action = BlockEngine.ACTION_TYPE.ACTION_NONE;
                break;
        }

    }

}

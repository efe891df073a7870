/*
 * Shows users as a scrollable grid of wooden-box cards, four per row, inside a ScrollPane that
 * spans the stage width from the bottom up to 20 pixels below the stage's add_button actor.
 * addUser and removeUser change the children of the inner group. Then setTableHeight sizes that
 * group and updateGrid repositions every child in child order. Each card counts frames while on
 * screen, and after 50 it pushes its FacebookData into facebookQueue once; this class only adds to
 * that queue. Clicking a card's frame passes its User to callback.
 */
package com.lordalin.speed.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.lordalin.speed.model.FacebookData;
import com.lordalin.speed.model.User;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.LocalCache;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.Tools;

import java.util.LinkedList;
import java.util.Queue;

public class GridUserList {


    /**
     * Filled by visible cells; nothing in this class removes entries.
     */
    public Queue<FacebookData> facebookQueue;
    private float posX;
    private float posY;
    /**
     * Receives the clicked User and must be set before any card is clicked.
     */
    public Callback<Object> callback;

    private ScrollPane mPanel;
    private Group mGroupTable;
    /**
     * rows and cols form the layout cursor of updateGrid: cols is the 1-based index of the next
     * cell, and rows is the number of rows started.
     */
    private int rows;
    private int cols;
    private float mFinalPaneY;
    private Stage mStage;
    private Label.LabelStyle mLblStyleName;
    private final TextureRegion mReg;
    private static final int MAX_COLS=4;
    private final float initX;
    private final BitmapFont bmpFontWest;

    public GridUserList(final Stage pStage) {
        mStage=pStage;
        facebookQueue=new LinkedList<FacebookData>();
        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("kristy");
        mLblStyleName=new Label.LabelStyle(bmpFont, Color.WHITE);
        TextButton bAdd=mStage.getRoot().findActor("add_button");
        // Requires an actor named add_button on the stage, since findActor returns null otherwise
        // and getY would throw.
        mFinalPaneY=bAdd.getY()-Tools.getScreenPixels(20);
        mReg=new TextureRegion(AssetsHandler.getInstance().findRegion("wooden_box"));
        // Centers four boxes plus the three 50-pixel gaps between them: with a 200-wide region,
        // (800+150)/2 = 475, so on a 1280 stage initX = 640 - 475 = 165.
        initX=(mStage.getWidth()/2)-((mReg.getRegionWidth()*4)+Tools.getScreenPixels(50)*3)/2;
        mGroupTable=new Group();
        mPanel = new ScrollPane(mGroupTable, Tools.getScrollPane());
        mStage.addActor(mPanel);
        // Only vertical scrolling is allowed.
        mPanel.setScrollingDisabled(true, false);
        mPanel.setFadeScrollBars(true);
        mPanel.setBounds(0, 0, mStage.getWidth(), mFinalPaneY);


        posX=initX;
        // Provisional start while the group has no height yet; updateGrid recomputes it after
        // every add or remove.
        posY=mGroupTable.getHeight()-mReg.getRegionHeight()-Tools.getScreenPixels(50);
        rows=1;
        cols=1;
         bmpFontWest = AssetsHandler.getInstance().findBitmapFont("west");
    }

    /**
     * Builds one card and adds it to the group at the current cursor; it neither sizes the table
     * nor lays out the grid, which addUser does next.
     */
    public void addRow(final User user){

        final String imageFrameStr="wooden_box";
        final ImageButton imageFrame = new ImageButton( new TextureRegionDrawable(AssetsHandler.getInstance()
                .findRegion(imageFrameStr)), new TextureRegionDrawable(AssetsHandler.getInstance()
                .findRegion(imageFrameStr+"_over")));
        imageFrame.setPosition(0, 0);
        final Image userImage=new Image(AssetsHandler.getInstance().findRegion(user.profile.getAvatar()));
        userImage.setPosition(imageFrame.getX()+imageFrame.getWidth()/2-(userImage.getWidth()/2)-Tools.getScreenPixels(5), imageFrame.getY()+imageFrame.getHeight()-userImage.getHeight()- Tools.getScreenPixels(10));
        // A cached Facebook picture for the facebookId replaces the avatar when one exists;
        // otherwise the avatar region stays.
        if(user.profile.hasFacebook()){
            TextureRegionDrawable tr=LocalCache.imagesCache.get(user.profile.facebookId);
            if(tr!=null)
                userImage.setDrawable(new TextureRegionDrawable(tr));
        }
        Label.LabelStyle lblStyleWhite=new Label.LabelStyle(bmpFontWest, new Color(0.91764706f, 0.80784315f, 0.7529412f, 1));
        Label labelName=new Label(user.profile.getFirstName(), lblStyleWhite);
        labelName.setEllipsis(true);
        labelName.setAlignment(Align.bottom);
        labelName.setTouchable(Touchable.disabled);
        labelName.setBounds(imageFrame.getX()+Tools.getScreenPixels(10), imageFrame.getY()+Tools.getScreenPixels(15), imageFrame.getWidth()-Tools.getScreenPixels(40), imageFrame.getHeight());

        final Image starUser=new Image(AssetsHandler.getInstance().findRegion("star"));
        starUser.setPosition(imageFrame.getX()-starUser.getWidth()/2+ Tools.getScreenPixels(22),imageFrame.getY()+imageFrame.getHeight()/2-(starUser.getHeight())+ Tools.getScreenPixels(40));
        Label.LabelStyle lblStyleBlack=new Label.LabelStyle(bmpFontWest, new Color(0.21176471f, 0.2f, 0.18039216f, 1));
        Label labelLevelUser=new Label(""+user.profile.getLevel(), lblStyleBlack);
        labelLevelUser.setName("level_user");
        labelLevelUser.setEllipsis(true);
        labelLevelUser.setAlignment(Align.center);
        labelLevelUser.setTouchable(Touchable.disabled);
        labelLevelUser.setBounds(starUser.getX()-Tools.getScreenPixels(6), starUser.getY()+Tools.getScreenPixels(4), starUser.getWidth(), starUser.getHeight());
        starUser.setTouchable(Touchable.disabled);
        Group cell=new Group(){
            private int counter;
            private boolean updated;
            @Override
            public void act(float delta) {
                super.act(delta);
                FacebookData data=(FacebookData)getUserObject();
                // xPoint uses half the width with no x offset, while yPoint adds the group's y and
                // the cell's y, so only the vertical position follows scrolling.
                float xPoint=getWidth()/2;
                float yPoint=getParent().getY()+getY()+getHeight()/2;
                boolean onScreen=getStage().getCamera().frustum.pointInFrustum(xPoint, yPoint, 0);
                // queue the picture load once the cell has stayed visible for a while
                if((data.user.profile.hasFacebook() || Tools.isDesktop())  &&  onScreen){
                    if(data!=null) {
                        try{
                            if(data.user!=null && !updated){
                            // Visible frames add up across scrolls because counter is never reset,
                            // and updated limits the queueing to once per cell; on desktop, cells
                            // without Facebook also queue.
                            counter++;
                            if(counter>=50){
                                updated=true;
                                facebookQueue.add(data);
                            }}
                        }catch (Exception ex){
                            LogUtil.e(ex);
                            LogUtil.e("List: "+facebookQueue);
                        }
                    }
                }
            }
        };

        FacebookData data=new FacebookData(user, userImage);
        cell.setUserObject(data);
        cell.setBounds(posX, posY, imageFrame.getWidth(), imageFrame.getHeight());
        // Every child except the frame ignores touches, so a tap anywhere on the card reaches the
        // frame's ClickListener.
        userImage.setTouchable(Touchable.disabled);
        labelName.setTouchable(Touchable.disabled);
        // removeUser finds the cell by this name; two users with the same emailId would share it,
        // and findActor returns the first match.
        cell.setName("group_"+user.profile.emailId);
        // Children draw in the order added: the picture sits under the frame, with name, star and
        // level on top.
        cell.addActor(userImage);
        cell.addActor(imageFrame);
        cell.addActor(labelName);
        cell.addActor(starUser);
        cell.addActor(labelLevelUser);

        imageFrame.addListener(new ClickListener(){
            @Override
                                  public void clicked(InputEvent event, float x, float y) {
                                    callback.onCallback(user);
                                  }
                               }
        );

        mGroupTable.addActor(cell);
        cols++;
    }

    /**
     * Order matters: setTableHeight still uses rows from the previous layout, and updateGrid then
     * places all children against the new height.
     */
    public void addUser(final User user){
        addRow(user);
        setTableHeight();
        updateGrid();
    }

    /**
     * Removes the cell found by its group_ name and lays out the rest again, so later cards move
     * up to fill the gap.
     */
    public void removeUser(User user){
        Actor actor=mGroupTable.findActor("group_"+user.profile.emailId);
        mGroupTable.removeActor(actor);
        setTableHeight();
        updateGrid();
    }

    public void logGrid(){
        SnapshotArray<Actor> arr= mGroupTable.getChildren();
        for(Actor a:arr){
            LogUtil.i("ACTOR: "+a.getName());
        }
    }

    private void setTableHeight(){
        // The table is at least as tall as the pane, so a short list still starts at the top; for
        // example, 3 rows of 200-high boxes with a 30-pixel gap need 3 * 230 = 690, unless the
        // pane is taller.
        float height=Math.max(rows * (mReg.getRegionHeight()+Tools.getScreenPixels(30)), mPanel.getHeight());
        mGroupTable.setHeight(height);
        mGroupTable.setY(mGroupTable.getHeight() - mReg.getRegionHeight() - Tools.getScreenPixels(50));
        mPanel.invalidate();
    }

    /**
     * Places children left to right, four per row, and moves down one row after every fourth. With
     * five children, the fourth sets rows to 2 and the fifth starts row two at initX; with exactly
     * four, rows still ends at 2.
     */
    private void updateGrid(){
        SnapshotArray<Actor> children=mGroupTable.getChildren();
        posX=initX;
        posY=mGroupTable.getHeight()-mReg.getRegionHeight()-Tools.getScreenPixels(50);
        rows=1;
        cols=1;
        for(Actor a:children){
            a.setPosition(posX, posY);
            if(cols%MAX_COLS==0){
                posY-=mReg.getRegionHeight() + Tools.getScreenPixels(35);
                posX=initX;
                rows++;
            }else{
                posX+=mReg.getRegionWidth()+Tools.getScreenPixels(50);
            }

            cols++;
        }
    }

    /**
     * With no children left, updateGrid only resets the cursor; the table keeps its height.
     */
    public void clear(){
        mGroupTable.clearChildren();
        updateGrid();
    }

    /**
     * Takes the pane, and with it every card, off the stage.
     */
    public void remove() {
        mPanel.remove();
    }
}

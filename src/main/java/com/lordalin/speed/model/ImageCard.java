/*
 * Wraps a scene2d group that holds one card image, adds it to the given parent on construction,
 * and forwards position, ordering, visibility, listener and action calls to it. The Card shown is
 * stored as the group's user object through setObject and read back by getObject. All transforms
 * go to the group rather than the image, so the image moves, scales and rotates with it.
 */
package com.lordalin.speed.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.lordalin.speed.utils.LogUtil;

public class ImageCard {

	private Group mGroup;
	public Image mCardImage;
	
	public ImageCard(Group pCardsGroup, TextureRegion pRegion){
		// If an action throws while acting, the actor's name is logged and all the group's actions
		// are cleared, so the exception does not propagate out of the stage update.
		mGroup = new Group(){
			@Override
			public void act (float delta) {
				try{
					super.act(delta);
				}catch(Exception e){
					LogUtil.i("Exploto con el actor: " + this.getName());
					this.clearActions();
				}
			}
			
		};
		mCardImage = new Image(pRegion);
		mGroup.addActor(mCardImage);
		// Sizing the group to the image gives it the card's bounds for layout and hit testing.
		mGroup.setWidth(mCardImage.getWidth());
        mGroup.setHeight(mCardImage.getHeight());
		pCardsGroup.addActor(mGroup);
	}
	
	public void setName(String name){
		mGroup.setName(name);
	}
	
	public void setPosition(float x, float y){
		mGroup.setPosition(x, y);
	}
	
	public void setZIndex(int index){
		mGroup.setZIndex(index);
	}
	
	public void setRotation(float degrees){
		mGroup.setRotation(degrees);
	}
	
	public void setScale(float scale){
		mGroup.setScale(scale);
	}
	
	public void addListener(EventListener listener){
		mGroup.addListener(listener);
	}
	
	public void setDrawable(Drawable drawable){
		this.mCardImage.setDrawable(drawable);
	}
	
	public void remove(){
		mGroup.remove();
	}
	
	public Group getGroup(){
		return this.mGroup;
	}
	
	public void clearActions(){
		mGroup.clearActions();
	}
	
	public void addAction(Action action){
		mGroup.addAction(action);
	}
	
	public float getX(){
		return mGroup.getX();
	}
	
	public float getY(){
		return mGroup.getY();
	}
	
	public String getName(){
		return mGroup.getName();
	}
	
	public float getHeight(){
		return mGroup.getHeight();
	}
	
	public float getWidth(){
		return mGroup.getWidth();
	}
	
	public int getZIndex(){
		return mGroup.getZIndex();
	}
	
	public void toFront(){
		mGroup.toFront();
	}
	
	public void toBack(){
		mGroup.toBack();
	}
	
	public void setColor(Color color ){
		mGroup.setColor(color);
	}
	
	public void setVisible(boolean b){
		mGroup.setVisible(b);
	}
	
	public void setObject(Card card){
		mGroup.setUserObject(card);
	}
	
	public Card getObject(){
		// The cast fails if the user object holds something other than a Card; null passes
		// through.
		return (Card)mGroup.getUserObject();
	}
}

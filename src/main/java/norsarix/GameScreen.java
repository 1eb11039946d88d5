/*
 * Draws every screen of an isometric tile game through MIDP lcdui. paint picks a branch from
 * game.state: a panning intro view of the map, a loading screen, an end screen with the score, or
 * the play field with towers, enemy units, the base, a stat popup and a bottom status bar. Grid
 * cells are turned into pixels with halfTileWidth and halfTileHeight, which loadImages derives
 * from the first floor tile, so the load methods must run before any painting. Painting also
 * advances animation counters held in fields and writes some values back into the controller and
 * its objects, so every call moves them one step. drawX, drawY, currentImage and numberEndX are
 * scratch fields shared by the helpers, and numberEndX carries the left end of the last number
 * drawn to the code that places a dash beside it.
 */
package norsarix;

import game.Screen;
import gameobject.Unit;
import gameobject.Upgrade;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import util.GameConfig;

public final class GameScreen
{

    /**
     * Keeps the controller whose state, map, units and towers each paint call reads. No images are
     * loaded here, so load or loadImages must run before painting.
     */
    public GameScreen(GameController gamecontroller)
    {
        blinkCounter = 0;
        offsetX = 0;
        offsetY = 0;
        currentImage = null;
      
        game = gamecontroller;
    }

    /**
     * Dispatches on game.state. State 4 animates and ends by switching the controller to state 3
     * without drawing that frame, states 20 and 2 draw full-screen messages, and any other state
     * draws the play field. Each branch reads images that only a matching load method sets; state
     * 2, for example, needs messageImage and digitImages loaded.
     */
    public final void paint(Graphics g)
    {
        
        switch(game.state)
        {               
            
        // animTimer is incremented before each test, so phase 0 moves on timer values 1 to 39,
        // phase 1 on 1 to 22 and phase 2 on 1 to 59. The call that reaches a limit only changes
        // phase. Starting from the constructor's zeros, offsetY goes to 195, then 85, then -210,
        // while offsetX goes to 195, then 305, then 10.
        case 4: //'\004'
            animTimer++;
            switch(animPhase)
            {
            case 0: // '\0'
                if(animTimer < 40)
                {
                    
                    offsetY+=5;
                    offsetX+=5;

                } else
                
                {
                    animPhase++;
                    animTimer=0;
                    
                }
                break;

            case 1: // '\001'
                if(animTimer < 23)
                {
                    offsetY-=5;
                    offsetX+=5;
                } else
                {
                    animPhase++;
                    animTimer=0;
                }
                break;

            case 2: // '\002'
                if(animTimer < 60)
                {
                    offsetY-=5;
                    offsetX-=5;
                } else
                {
                    // Timer and phase return to zero so the next entry into state 4 replays the
                    // pan from phase 0, with offsetX starting that replay at -30 instead of the
                    // constructor's 0.
                    animTimer=0;
                    offsetX=-30;
                    offsetY=0;
                    animPhase=0;
                    game.state = 3;
                    return;
                }
                break;
                
            }
            
            // The whole screen is cleared to black before the shifted map is drawn.
            g.setColor(0);
            g.fillRect(0, 0, GameConfig.screenWidth,GameConfig.screenHeight);  
            
            // Graphics.translate takes x first, so offsetY supplies the horizontal shift and
            // offsetX the vertical one. The shift applies to all later drawing in this branch.
            g.translate(offsetY,offsetX);
            // Every map cell is drawn here with no visibility test, so the cost grows with the
            // full map size, unlike the culled loop in paintPlayField.
            for(int i = 0; i < game.map.length; i++)
            {
                for(int j = 0; j < game.map[i].length; j++)
                {
                    // Isometric projection: column minus row moves a tile sideways by half a tile
                    // width per step, and row plus column moves it down by half a tile height.
                    // With halfTileWidth 16 and halfTileHeight 8, cell i=2, j=5 lands 48 px right
                    // of the screen centre and 56 px below cursor.offsetY.
                    drawX = game.cursor.offsetX + GameConfig.screenWidth / 2 + (j - i) * halfTileWidth;
                    drawY = game.cursor.offsetY + (i + j) * halfTileHeight;
                    // A cell value other than 1 or 2 leaves currentImage unchanged, so that cell
                    // repeats the image of the cell drawn before it.
                    switch(game.map[i][j])
                    {
                    case 1: // '\001'
                        currentImage = floorTile1;
                        break;

                    case 2: // '\002'
                        currentImage = floorTile2;
                        break;

                    }
                    // Anchor 17 is TOP|HCENTER (16+1), so the tile hangs below its projected point
                    // and is centred on it.
                    g.drawImage(currentImage, drawX, drawY, 17);
                }

            }

            
            // The base is fixed at the cell where column minus row is -2 and row plus column is
            // 28, which is row 15, column 13.
            drawX = game.cursor.offsetX + GameConfig.screenWidth / 2 + -2 * halfTileWidth;
            drawY = game.cursor.offsetY + 28 * halfTileHeight;
            // Drawn only if its point lies no more than 15 px outside the screen on any side, the
            // same margin the unit and tower code uses.
            if(drawX > -15 && drawX < GameConfig.screenWidth + 15 && drawY > -15 && drawY < GameConfig.screenHeight + 15)
            {
                // The pedestal is bottom-anchored (33 is BOTTOM|HCENTER) two half-tiles below the
                // cell top. The animated top is then drawn top-anchored two half-tiles above the
                // cell top, raised 6 px more. towerBaseFrames has three entries, so
                // game.base.frame must stay in 0..5.
                g.drawImage(towerBase, drawX, drawY + 2 * halfTileHeight, 33);
                currentImage = towerBaseFrames[game.base.frame / 2];
                drawY -= 2 * halfTileHeight;
                g.drawImage(currentImage, drawX, drawY-6 , 17);
            }
            for(int i = 0; i < game.towers.size(); i++)
            {
                // Only the first towerCount entries of the towers vector are drawn. Later entries
                // are skipped even though they are present.
                if(i >= game.towerCount)
                {
                    continue;
                }
                Upgrade tower = (Upgrade)game.towers.elementAt(i);
                // gridX takes the column role and gridY the row role in the projection used above.
                drawX = game.cursor.offsetX + GameConfig.screenWidth / 2 + (tower.gridX - tower.gridY) * halfTileWidth;
                drawY = game.cursor.offsetY + (tower.gridX + tower.gridY) * halfTileHeight;
                // Kinds 10 to 12 each have their own tower image, bottom-anchored two half-tiles
                // below the cell top less 2 px. Any other kind draws nothing.
                switch(tower.type)
                {
                    case 10: // '\n'
                    g.drawImage(towerImage2, drawX, drawY + 2 * halfTileHeight - 2, 33);
                    break;
                
                    case 11: // '\013'
                    g.drawImage(towerImage1, drawX, drawY + 2 * halfTileHeight - 2, 33);
                    // Kind 11 overlays an animated head, and tower.frame / 2 must index the
                    // two-element towerImage1Frames, so frame stays within 0..3.
                    g.drawImage(towerImage1Frames[tower.frame / 2], drawX, drawY - 18, 17);
                    break;
                
                    case 12: // '\f'
                    g.drawImage(towerImage3, drawX, drawY + 2 * halfTileHeight - 2, 33);
                    break;
                }
            }

            break;

      
        // End screen. It needs messageImage, subtitleImage, menuBackground and digitImages, which
        // loadEndScreen sets. The black strip over the bottom 50 px is drawn first, so
        // menuBackground, anchored at its top-left corner (20 is TOP|LEFT), covers whatever part
        // of it the background overlaps.
        case 20: // '\024'
            g.setColor(0);
            g.fillRect(0, GameConfig.screenHeight-50,GameConfig.screenWidth, 52);
            g.drawImage(menuBackground, 0, 0, 20);
                //Рисуем спрайт титульника
                g.drawImage(messageImage, GameConfig.screenWidth/2, GameConfig.screenHeight/2-messageImage.getHeight()/2, 3);
          
                //Рисуем подпись под надписью 
                g.drawImage(subtitleImage, GameConfig.screenWidth/2, GameConfig.screenHeight/2+10, 17);
                
                
                // The subtitle starts at screenHeight/2+10. Bottom-anchoring the score at subtitle
                // height plus digit height plus 15 below the centre puts the digits' top edge 5 px
                // below the subtitle's bottom edge. Digits are spaced 22 px apart and centred
                // (align 1).
                paintNumber(g, digitImages, GameConfig.screenWidth/2, GameConfig.screenHeight/2+subtitleImage.getHeight()+digitImages[0].getHeight() +15, game.score,11,1);
                
            break;
            
         // Loading screen: messageImage centred, the level number below it, and a Loading label
         // whose dots change on every call.
         case 2: // '\002'
             
             g.setColor(0);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
           
                g.drawImage(messageImage, GameConfig.screenWidth/2, GameConfig.screenHeight/2-messageImage.getHeight()/2, 3);
                // The level number is bottom-anchored one digit height plus 5 px below the centre,
                // so its top edge sits 5 px below the centre.
                paintNumber(g, digitImages, GameConfig.screenWidth/2, GameConfig.screenHeight/2+digitImages[0].getHeight()+5, game.level,12,1);
              
                // loadingDots steps 0, 1, 2 and back to 0 on each frame. Any value of 2 or more,
                // such as a price left by paintHud, restarts at 0, and -1 becomes 0.
                loadingDots=loadingDots<2?loadingDots+1:0;
                
               Screen.drawText(g, "Loading", GameConfig.screenWidth-35, GameConfig.screenHeight-10, GameConfig.whiteFont);
                // 16777215 is 0xFFFFFF, white, for the dot strings drawn at the bottom-right with
                // BOTTOM|LEFT anchoring.
                g.setColor(16777215);
                switch (loadingDots)
                {
                case 0:
                    g.drawString(".", GameConfig.screenWidth-15, GameConfig.screenHeight, Graphics.BOTTOM|Graphics.LEFT);
                    break;
                    
                case 1:
                    g.drawString("..", GameConfig.screenWidth-15, GameConfig.screenHeight, Graphics.BOTTOM|Graphics.LEFT);
                    break;
                    
                    
                case 2:
                    g.drawString("...", GameConfig.screenWidth-15, GameConfig.screenHeight, Graphics.BOTTOM|Graphics.LEFT);
                    break;
                }
             
                
            break;

        // Play field, plus messageImage centred on screen (3 is VCENTER|HCENTER) in stages 5, -2,
        // 6 and 7. Those stages need messageImage loaded.
        default:
            paintPlayField(g);
            if(game.stage == 5 || game.stage == -2 || game.stage == 6 || game.stage == 7)
            {
                g.drawImage(messageImage,  
                        GameConfig.screenWidth / 2, 
                        GameConfig.screenHeight/2, 3);
            }
            break;

       
        }
    }

    /**
     * Three-state bolt animation advanced once per play-field frame. State 0 waits, state 1 picks
     * a start point and a direction, and state 2 draws a growing then shrinking line before
     * returning to state 0. paintPlayField calls this before the map, so the bolt lies behind the
     * tiles.
     */
    private void paintLightning(Graphics g)
    {
        switch(boltState)
        {           
        case 0: // '\0'

                    // boltTimer counts up from 0, and the state advances on the call that makes it
                    // 21, so the pause lasts 21 frames. The timer is reset in state 1, not here.
                    boltTimer++;
                    if(boltTimer > 20)
                    {
                        boltState++;
                    }
                    break;
        
        case 1: // '\001'

                // boltStartX falls in 40..screenWidth-1 and boltStartY in 40..screenHeight-1 if
                // GameController.random(n) returns 0..n-1.
                boltStartX=40+GameController.random(GameConfig.screenWidth-40);
                boltStartY=40+GameController.random(GameConfig.screenHeight-40);
                
                boltState++;
                boltTimer = 0;
                // boltDx and boltDy fall in -5..5 under the same assumption. Both may be 0, giving
                // a bolt of zero length.
                boltDx = GameController.random(11) - 5;
                boltDy = GameController.random(11) - 5;
                break;
   
        case 2: // '\002'

                // For timer values 1 to 9 the line grows from the start toward start + (-timer*dx,
                // timer*dy). From 10 to 20 its near end slides toward the fixed far point start +
                // (-10*dx, 10*dy). With start (100, 80), dx 3 and dy -2, timer 5 draws to (85,
                // 70), and timer 15 draws from (85, 70) to (70, 60).
                boltTimer++;
                g.setColor(0xffffff);
                if(boltTimer < 10)
                    g.drawLine(boltStartX, boltStartY, boltStartX - boltTimer * boltDx, 
                            boltStartY + boltTimer * boltDy);
                else if(boltTimer <= 20)
                    g.drawLine(boltStartX - (boltTimer - 10) * boltDx,  
                            boltStartY + (boltTimer - 10) * boltDy, boltStartX - 10 * boltDx,  
                            boltStartY + 10 * boltDy);
                // At timer 20 the line has shrunk to zero length, and the machine returns to the
                // waiting state.
                if(boltTimer == 20)
                {
                    boltState = 0;
                    boltTimer = 0;
                }
                break;
        
        }
    }

    /**
     * Draws enemy i at its pixel offset from the spawn point, shifted by the camera offset. Status
     * -200 draws an explosion frame. Statuses 1 to 4 pick a walking frame from the direction
     * stored in the path entry at the unit's index. Other statuses draw nothing.
     */
    private void paintUnit(Graphics g, int i)
    {
        int tempX,pathStep;
        Unit u = game.enemies[i];
        switch(u.status)
        {
        // The explosion is drawn 8 px right of the unit point, bottom-anchored, with no path check
        // or screen test. expFrames holds three images, so u.frame must be 0..2.
        case -200: 
            drawX = game.cursor.offsetX + game.spawnX+u.offsetX;
            drawY = game.cursor.offsetY + game.spawnY+u.offsetY;
            g.drawImage(expFrames[u.frame], drawX+8, drawY, 33);
            break;
         case 1: //'\001'
         case 2: // '\002'
         case 3: // '\003'
         case 4: // '\004'
            tempX = u.index;
            // A unit whose index is outside game.path is not drawn. This also guards the path
            // lookups below.
            if(tempX < 0 || tempX >= game.path.length)
            {
                return;
            }
            
            drawX = game.cursor.offsetX + game.spawnX+u.offsetX;
            drawY = game.cursor.offsetY + game.spawnY+u.offsetY;
                    
            // Units more than 15 px off screen are skipped before any frame lookup.
            if(drawX <= -15 || drawX >= GameConfig.screenWidth + 15 || drawY <= -15 || drawY >= GameConfig.screenHeight + 15)
            {
                return;
            }
            switch (u.type)
            {
                case 0:                                
                    
                    // Type 0 has two frames per direction. Path column 2 holds a direction counted
                    // from 1, so direction 3 with frame 1 gives index 2*2+1 = 5.
                    pathStep=game.path[tempX][2]-1;
                    tempX = 2 * (pathStep) + u.frame;
                    
                    // Speed 2 selects type1Frames and any other speed selects type2Frames. The
                    // chosen array must be loaded and large enough for the computed index.
                    if(u.speed == 2)
                    {
                        currentImage = type1Frames[tempX];
                    } else
                    {
                        currentImage = type2Frames[tempX];
                    }
                    // Type 0 uses no bob offset, so both offsets are cleared here instead of in
                    // setMoveOffset.
                    recoilX=recoilY=0;
                    break;
                case 2: 
                    
                    // Type 2 adds frame/9 to the zero-based direction, so direction 2 at frame 10
                    // gives index 1+1 = 2.
                    tempX = (game.path[tempX][2] - 1) + (u.frame/9);
                    
                    if(u.speed == 2)
                    {
                        currentImage = type1Frames[tempX];
                    } else
                    { 
                        currentImage = type2Frames[tempX];
                    }
                    // Type 2 passes its raw frame to setMoveOffset, while types 1 and 3 pass the
                    // computed image index.
                    setMoveOffset(2,u.frame);
                    break;
                case 3: 
                case 1: 
                    
                    // Types 1 and 3 have four images per direction and advance one image every two
                    // frames: direction 3, frame 5 gives 4*2 + 5/2 = 10. A 16-image set therefore
                    // covers directions 1 to 4 with frames 0 to 7.
                    tempX = 4 * (game.path[tempX][2] - 1) + u.frame / 2;
                    if(u.speed == 2)
                    {
                        currentImage = type1Frames[tempX];
                    } else
                    { 
                        currentImage = type2Frames[tempX];
                    }
                    setMoveOffset(u.type,tempX);
                    break;                
            }
            // A type outside 0..3 matches no case, so it reuses the image and offsets left by the
            // previous unit. The sprite is bottom-centred on the unit point, moved by the bob
            // offset.
            g.drawImage(currentImage, drawX + recoilX, drawY + recoilY, 33);
            if(u.status == 2 || u.status == 3 || u.status == 4)
            {
                // flashOn and flashCount are shared by all units. For a single flashing unit the
                // spark shows on every fourth call: flashCount only advances while flashOn is
                // true, and the test passes on the second true call, which resets the count.
                flashOn=!flashOn;
                if(flashOn==true && flashCount++>=1)                
                {    
                    // The spark is top-anchored at the top edge of the unit image.
                    g.drawImage(sparkImage, drawX + recoilX, drawY + recoilY-currentImage.getHeight(), 17);
                    flashCount=0;
                }
                // The health bar scales u.hp by game.level, as set out in paintProgressBar.
                paintProgressBar(g, drawX, drawY, u.hp);
            }
            break;
        }
    }

    /**
     * Table of vertical bob offsets for walking frames, keyed by frame 0..15 and then by kind 1, 2
     * or 3. recoilX is only ever set to 0, so only recoilY can change. Frames outside 0..15 and
     * kinds with no entry leave both at 0. Negative values lift the sprite: kind 3 at frame 3
     * raises it 5 px.
     */
    private void setMoveOffset(int kind, int frame)
    {
        recoilY=recoilX=0;
        // Kind 2 has entries only for frames 1 to 7, each raising the sprite by 1 to 4 px.
        switch (frame)
        {
            case 1:
                if (kind == 1)
                {
                    recoilY=1;
                } else 
                if (kind == 2)
                {
                    recoilY=-1;
                }
                else
                if (kind == 3)
                {
                    recoilY=1;
                }
                break;

            case 6:
                if (kind == 1)
                {
                    recoilY=1;
                } else 
                if (kind == 2)
                {
                    recoilY=-2;
                }
                else
                if (kind == 3)
                {
                    recoilY=2;
                }
                break;
            case 5:
                if (kind == 1)
                {
                    recoilY=-3;
                } else 
                if (kind == 2)
                {
                    recoilY=-3;
                }
                else
                if (kind == 3)
                {
                    recoilY=-3;
                }
                break;
            case 10:
                if (kind == 1)
                {
                    recoilY=1;
                } else 
                if (kind == 3)
                {
                    recoilY=2;
                }
                break;
            case 3:
                if (kind == 1)
                {
                    recoilY=-3;
                } else 
                if (kind == 2)
                {
                    recoilY=-3;
                }
                else
                if (kind == 3)
                {
                    recoilY=-5;
                }
                break;
            case 14:
                if (kind == 1)
                {
                    recoilY=1;
                } else 
                if (kind == 3)
                {
                    recoilY=2;
                }
                break;
            case 11:
                if (kind == 1)
                {
                    recoilY=-3;
                } else 
                if (kind == 3)
                {
                    recoilY=-5;
                }
                break;
            case 7:
                if (kind == 1)
                {
                    recoilX=recoilY=0;
                } else 
                if (kind == 2)
                {
                    recoilY=-1;
                }
                else
                if (kind == 3)
                {
                    recoilY=2;
                }
                break;
            case 15:
                if (kind == 1)
                {
                    recoilX=recoilY=0;
                } else 
                if (kind == 3)
                {
                    recoilY=2;
                }
                break;
            case 12:
                if (kind == 1)
                {
                    recoilY=-3;
                } else 
                if (kind == 3)
                {
                    recoilX=recoilY=0;
                }
                break;
            case 2:
                if (kind == 1)
                {
                    recoilY=1;
                } else 
                if (kind == 2)
                {
                    recoilY=-2;
                }
                else
                if (kind == 3)
                {
                    recoilY=2;
                }
                break;
            case 4:
                if (kind == 1)
                {
                    recoilY=-3;
                } else 
                if (kind == 2)
                {
                    recoilY=-4;
                }
                else
                if (kind == 3)
                {
                    recoilX=recoilY=0;
                }
                break;
            case 13:
                if (kind == 1)
                {
                    recoilY=-3;
                } else 
                if (kind == 3)
                {
                    recoilY=-3;
                }
                break;
            case 9:
                if (kind == 1)
                {
                    recoilY=1;
                } else 
                if (kind == 3)
                {
                    recoilY=1;
                }
                break;
            case 8:
                if (kind == 1)
                {
                    recoilY=-3;
                } else 
                if (kind == 3)
                {
                    recoilX=recoilY=0;
                }
                break;
            case 0:
                if (kind == 1)
                {
                    recoilY=-3;
                } else 
                if (kind == 3)
                {
                    recoilX=recoilY=0;
                }
                break;                
                
        
        }
    }

    /**
     * Draws tower i from the towers vector. Statuses -1 and -2 draw nothing. Status 2 adds the
     * tower's own pixel offset to its grid position, and status 4 draws one blast frame in place
     * of the tower. Otherwise the tower kind picks the images and any attack effect.
     */
    private void paintGameObject(Graphics g, int i)
    {
        int row, col, slot;
        Upgrade t = (Upgrade)game.towers.elementAt(i);
        if(t.status == -1 || t.status == -2)
        {
            return;
        }
        drawX = game.cursor.offsetX + GameConfig.screenWidth / 2 + (t.gridX - t.gridY) * halfTileWidth;
        drawY = game.cursor.offsetY + (t.gridX + t.gridY) * halfTileHeight;
        if(t.status == 2)
        {
            drawX += t.offsetX;
            drawY += t.offsetY;
        }
        if(drawX > -15 && drawX < GameConfig.screenWidth + 15 && drawY > -15 && drawY < GameConfig.screenHeight + 15)
        {
            if(t.status == 4)
            {
                // blastFrames has five images, so t.frame must be 0..4 while status is 4.
                g.drawImage(blastFrames[t.frame], drawX, drawY + 2 * halfTileHeight - 2, 33);
                return;
            }
            switch(t.type)
            {
            default:
                return;

            case 11: // '\013'
                g.drawImage(towerImage1, drawX, drawY + 2 * halfTileHeight - 2, 33);
                g.drawImage(towerImage1Frames[t.frame / 2], drawX, drawY - 18, 17);
                slot = 0;
                // draw a beam to every enemy held by this tower
                while(slot < t.fireRateLevel)
                {
                    // Only the first fireRateLevel slots of targets are read. -1 marks an empty
                    // slot, and an enemy in status 1 gets no beam.
                    if(t.targets[slot] == -1)
                    {
                        slot++;
                    } else
                    {
                        Unit enemy = game.enemies[t.targets[slot]];
                        if(enemy.status == 1)
                        {
                            slot++;
                        } else
                        {
                            // flashTimer runs 1..7 and then 0. Dividing by 4 picks the first
                            // colour for 0..3 and the second for 4..7, so each enemy's beam
                            // changes colour every four frames.
                            if(enemy.flashTimer++ > 6)
                            {
                                enemy.flashTimer = 0;
                            }
                            if(enemy.flashTimer / 4 == 0)
                            {
                                g.setColor(13158);
                            } else
                            {
                                g.setColor(8919064);
                            }
                            
                            // The enemy's screen position is stored in its health and maxHealth
                            // fields, which then hold pixel coordinates until something else
                            // writes them.
                            enemy.health=( game.cursor.offsetX + game.spawnX+enemy.offsetX);
                            enemy.maxHealth=( game.cursor.offsetY + game.spawnY+enemy.offsetY);
                            // Three lines, each shifted 1 px right and down, make a 3-px-thick
                            // beam. It runs from 25 px above the tower's cell top to 15 px above
                            // the enemy's point.
                            for(int k = 0; k < 3; k++)
                            {
                                g.drawLine(drawX+k, drawY-25+k, enemy.health+k, enemy.maxHealth-15+k);
                            }
                            
                            slot++;
                        }
                    }
                }
                break;

            case 10: // '\n'
                g.drawImage(towerImage2, drawX, drawY + 2 * halfTileHeight - 2, 33);
                // Kind 10 draws a projectile only when targetState is not -1. targets[0] must then hold a
                // valid enemy index.
                if(t.targetState != -1)
                {
                    Unit target = game.enemies[t.targets[0]];
                    // attackTick values other than 0, 1 and 2 draw only the tower.
                    switch(t.attackTick)
                    {
                    case 2: // '\002'
                        // While attackTick is 2, shot 0 closes half the remaining distance to a
                        // point 15 px above the target on each frame. Integer division stops it
                        // short: going from x 100 toward 140 it moves to 120, 130, 135, 137, 138,
                        // 139 and then stays 1 px away. Shot 1 is drawn where grid[1] already
                        // points, without moving.
                        int x = (game.cursor.offsetX + game.spawnX+target.offsetX)-t.grid[0][0];
                        t.grid[0][0] += x / 2;
                        int y = (-15+game.cursor.offsetY + game.spawnY+target.offsetY)-t.grid[0][1];
                        t.grid[0][1] += y / 2;
                        g.drawImage(projectileImage, t.grid[0][0], t.grid[0][1], 17);
                        g.drawImage(projectileImage, t.grid[1][0], t.grid[1][1], 17);
                        break;

                    case 0: // '\0'
                    case 1: // '\001'
                        // In attackTick 0 or 1 the shot sits on the tower's muzzle, 15 px above the
                        // tile top.
                        t.grid[0][0] = drawX;
                        t.grid[0][1] = drawY-15;
                        g.drawImage(projectileImage, t.grid[0][0], t.grid[0][1], 17);
                        break;
                    }
                }
                break;

            case 12: // '\f'
                // Once attackTick reaches targetState, kind 12 draws its full square of reach, 2*level+1
                // tiles on each side, marking every on-map tile with the target image. The tower
                // image is drawn only where the loop reaches (tileY, tileX).
                if (t.attackTick >= t.targetState)
                {
                    
                    for(row = t.gridY  - t.level; row <= t.gridY + t.level; row++)
                    {
                        for(col = t.gridX - t.level; col <= t.gridX + t.level; col++)
                        {
                            if(row == t.tileY && col == t.tileX)
                            {
                                g.drawImage(towerImage3, drawX, drawY + 2 * halfTileHeight - 2, 33);
                                if(t.frame % 2 == 0)
                                {
                                    g.drawImage(towerImage3Alt, drawX, drawY - 18, 33);
                                }
                            } else
                            {
                                // Range cells outside rows and columns 0..15 are skipped, the same
                                // map bound used by the highlight loops in paintPlayField.
                                if(row < 0 || row > 15 || col < 0 || col > 15)
                                {
                                    continue;
                                }
                                // Each marker is bottom-anchored 15 px below the projected top of
                                // its cell.
                                g.drawImage(targetImage, (game.cursor.offsetX + GameConfig.screenWidth / 2) + (col - row) * halfTileWidth,
                                        (game.cursor.offsetY + (col + row) * halfTileHeight)+15, 33);
                            }
                        }
                    }
                    return;
                }                
                // Before attackTick reaches targetState, the tower's upper image shows only on
                // even frames, so it blinks.
                g.drawImage(towerImage3, drawX, drawY + 2 * halfTileHeight - 2, 33);
                if(t.frame % 2 == 0)
                {
                    g.drawImage(towerImage3Alt, drawX, drawY - 18, 33);
                }
                break;
            }
        }
        
    }

    /**
     * Draws a 30-px red bar 60 px above (i, j), starting 10 px left of i. The yellow fill is
     * k/(level*10) px wide, or k/(level*100) px on levels 10, 20, 30 and so on. At level 3, hp 600
     * fills 20 px. The full 30 px is reached at hp 300*level, or 3000*level on those levels.
     * game.level must be nonzero, and the fill is not clamped to 30.
     */
    private void paintProgressBar(Graphics g, int i, int j, int k)
    {
        g.setColor(0x00ff0000);
        g.fillRect(i - 10, j-60, 30, 4);
        g.setColor(0x00ffff00);
        if(game.level >= 10 && game.level % 10 == 0)
        {
            g.fillRect(i - 10, j-60, k / (game.level * 100), 4);
        } else
        {
            g.fillRect(i - 10, j - 60, k / (game.level * 10), 4);
        }
    }

    /**
     * Draws a number with the digit images, bottom-centred (anchor 33) and spaced 2*width apart.
     * Numbers below 10 get a leading zero, so 7 shows as 07 and 0 as 00. align 1 centres the
     * digits on startX. number must not be negative, because a negative value skips the digit
     * count and then indexes images with itself.
     */
    public final void paintNumber(Graphics g, Image images[], int startX, int startY, int number, int width, int align)
    {
        int digits = 0;
        int rest = number;
        int x;

        if(number != 0)
        {
            // Counts decimal digits: 345 gives 3.
            while(rest > 0)
            {
                digits++;
                rest /= 10;
            }
            rest = number;

            if(number >= 10)
            {
                // With align 1 this centres the digits. For 345 with width 4 and startX 100, x is
                // 100 + 24 - 4 - 12 = 108, and the digits land at 92, 100 and 108.
                x = startX + (digits * 2 * width - width - digits * align * width);
                int k = 1;
                // k is rebuilt as 10^(digits - pos) for each position and then reset, so digits
                // are taken from the left: 345 gives 345/100 = 3, then 45/10 = 4, then 5/1 = 5.
                for(int pos = 1; pos <= digits; pos++)
                {
                    for(int n = 1; n < digits - (pos - 1); n++)
                    {
                        k *= 10;
                    }

                    g.drawImage(images[rest / k], x + (pos - digits) * 2 * width, startY, 33);
                    rest %= k;
                    k = 1;
                }

            } else
            {
                // A single digit 1..9 is drawn after a zero. For 7 with width 4, align 1 and
                // startX 100, the zero sits at 96 and the 7 at 104.
                x = startX + (width - digits * align * 2 * width);
                
                int m = number;
                g.drawImage(images[0], x, startY, 33);
                g.drawImage(images[m], x + 2 * width, startY, 33);
            }
            
        } else
        {
            // With align 1 the two zeros sit at startX - width and startX + width, the same places
            // a single digit uses.
            digits = 1;
            
            int m = number;
            x = startX - align * 2 * width;
            g.drawImage(images[0], x + width, startY, 33);
            
            g.drawImage(images[m], x + 3 * width, startY, 33);
        }
        // numberEndX is one slot (2*width) left of the leftmost digit's centre, or one and a half
        // slots for zero. For 345 above it is 108 - 24 = 84. Callers draw a dash from this point.
        numberEndX = x - digits * 2 * width;
    }

    /**
     * Draws five bars of heights 10, 8, 6, 4 and 2 px at 2-px steps, each starting 1 px lower than
     * the one before. k is the step direction: k 1 with i 14 puts them at x 16, 18, 20, 22 and 24,
     * and k -1 with i 10 puts them at x 12, 10, 8, 6 and 4.
     */
    private static void paintMeterTicks(int i, int j, Graphics g, int k)
    {
        g.setColor(0x00ccff);
        for(int l = 0; l < 10; l += 2)
        {
            g.fillRect(i + k * l + 2, j + l / 2, 2, 10 - l);
        }

    }

    /**
     * Draws one play-field frame from back to front: cleared background, drifting points,
     * lightning, floor tiles, cursor marker and highlights, the selected tower's range, towers and
     * units in drawList order, the base, and finally the popup and bottom bar on top.
     */
    private void paintPlayField(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        for(int i = 0; i < game.clouds.length; i++)
        {
            // Each entry holds x in tenths of a pixel measured from the right edge, then y, then a
            // shade 0..4. x drops by one tenth each frame, so a point moves 1 px left every 10
            // frames. An entry with x -250 is drawn at screenWidth - 25. Once the pixel position
            // reaches 0 or less, the entry is passed to game.resetCloud instead of being drawn.
            game.clouds[i][0]-=1;
            if(GameConfig.screenWidth + game.clouds[i][0] / 10 <= 0)
            {
                game.resetCloud(game.clouds, i);
            } else
            {
                // Shades 0 to 4 run from dark grey to white. Any other shade keeps the last colour
                // set.
                switch(game.clouds[i][2])
                {
                case 0: // '\0'
                    g.setColor(0x333333);
                    break;

                case 1: // '\001'
                    g.setColor(0x666666);
                    break;

                case 2: // '\002'
                    g.setColor(0x999999);
                    break;

                case 3: // '\003'
                    g.setColor(0xcccccc);
                    break;

                case 4: // '\004'
                    g.setColor(0xffffff);
                    break;
                }
                
                g.fillRect(GameConfig.screenWidth + game.clouds[i][0] / 10, game.clouds[i][1], 1, 1);
                
            }
        }

        paintLightning(g);
      
        for(int i = 0; i < game.map.length; i++)
        {
            for(int j = 0; j < game.map[i].length; j++)
            {
                drawX = game.cursor.offsetX + GameConfig.screenWidth / 2 + (j - i) * halfTileWidth;
                drawY = game.cursor.offsetY + (i + j) * halfTileHeight;
                // A tile is skipped when its top-centre point is more than 25 px left of the
                // screen, more than 10 px past the right edge, more than 15 px above the top, or
                // below the bottom edge.
                if(drawX < -25 || drawX > GameConfig.screenWidth + 10 || drawY < -15 || drawY > GameConfig.screenHeight)
                {
                    continue;
                }
                switch(game.map[i][j])
                {
                case 1: // '\001'
                    currentImage = floorTile1;
                    break;

                case 2: // '\002'
                    currentImage = floorTile2;
                    break;
                }
                g.drawImage(currentImage, drawX, drawY, 17);
            }

        }

        // A fixed spot near the bottom-right, snapped to the half-tile grid. With screenWidth 176
        // and halfTileWidth 16, x is (11 - 3)*16 + 16 = 144; with screenHeight 208 and
        // halfTileHeight 8, y is (26 - 5)*8 = 168. baseImage or the blinking pulseImage is drawn
        // there, depending on mode.
        drawX = (GameConfig.screenWidth / halfTileWidth - 3) * halfTileWidth + halfTileWidth;
        drawY = (GameConfig.screenHeight / halfTileHeight - 5) * halfTileHeight;
        
        switch(game.mode)
        {
        case 2: // '\002'
        case 4: // '\004'
            g.drawImage(baseImage, drawX, drawY, 17);
            // The eight cells around the cursor get highlight images, skipping the cursor's own
            // cell and cells outside 0..15. The projection runs before the bounds check, so drawX
            // and drawY end up holding the last cell tried, one row and one column past the
            // cursor, even when that cell was skipped.
            for(int row = game.cursor.gridY - 1; row <= game.cursor.gridY + 1; row++)
            {
                for(int col = game.cursor.gridX - 1; col <= game.cursor.gridX + 1; col++)
                {
                    if(row == game.cursor.gridY && col == game.cursor.gridX)
                    {
                        continue;
                    }
                    drawX = game.cursor.offsetX + GameConfig.screenWidth / 2 + (col - row) * halfTileWidth;
                    drawY = game.cursor.offsetY + (row + col) * halfTileHeight;
                    if(row < 0 || row > 15 || col < 0 || col > 15)
                    {
                        continue;
                    }
                    g.drawImage(highlightImage, drawX, drawY, 17);
                }

            }

            if(game.mode == 4)
            {
                // Mode 4 recomputes game.upgradeCost on every frame as 5 per cell of Manhattan
                // distance between (cursorX, cursorY) and the cursor's grid cell: from (3, 4) to
                // (6, 2) it is 5*(3+2) = 25. The figure is drawn only when gold covers it.
                game.upgradeCost = 5 * (Math.abs(game.cursorX - game.cursor.gridX) + Math.abs(game.cursorY - game.cursor.gridY));
                if(game.gold >= game.upgradeCost)
                {
                    // the cost is drawn next to the last neighbour tile
                    paintNumber(g, digitImages, drawX-5, drawY-6, game.upgradeCost, 4, -1);
                    // The dash is placed at numberEndX from the paintNumber call just above, one
                    // half-tile below the fixed marker spot less 4 px. Any paintNumber call placed
                    // between the two would move it.
                    g.drawImage(dashImage, numberEndX, (GameConfig.screenHeight / halfTileHeight - 5) * halfTileHeight + halfTileHeight - 4, 17);
                }
            }
            break;

        case 1: // '\001'
        case 3: // '\003'
        default:
            // blinkCounter cycles 1, 2, 3, 0, because the post-increment test resets it only after
            // it passes 2. The pulse image shows on the even values, which is every other frame.
            if(this.blinkCounter++ > 2)
            {
                this.blinkCounter = 0;
            }
            if(this.blinkCounter% 2 == 0)
            {
                g.drawImage(pulseImage, drawX, drawY, 17);
            }
            break;
        }
        // While a tower is selected, its range square is outlined with highlights, skipping its
        // own tile at (tileY, tileX).
        if(game.onTower && game.mode != 2)
        {
            // game.selectedTower must index the towers vector whenever onTower is set. The range
            // is not shown while the tower's status is 2 or 4.
            Upgrade t = (Upgrade)game.towers.elementAt(game.selectedTower);
            if(t.status != 2 && t.status != 4)
            {
                for(int row = t.gridY - t.level; row <= t.gridY + t.level; row++)
                {
                    for(int col = t.gridX - t.level; col <= t.gridX + t.level; col++)
                    {
                        if(row == t.tileY && col == t.tileX)
                        {
                            continue;
                        }
                        drawX = game.cursor.offsetX + GameConfig.screenWidth / 2 + (col - row) * halfTileWidth;
                        drawY = game.cursor.offsetY + (row + col) * halfTileHeight;
                        if(row < 0 || row > 15 || col < 0 || col > 15)
                        {
                            continue;
                        }
                        g.drawImage(highlightImage, drawX, drawY, 17);
                    }

                }

            }
        }
        
        // drawList has one row per enemy slot and per tower. Column 0 is the kind (1 tower, 2
        // unit) and column 1 the index, so the row order decides what overlaps what. In state 3
        // only towers below towerCount are drawn, and units are skipped entirely.
        if(game.state==3)
        {
            for(int k = 0; k < game.enemies.length + game.towers.size(); k++)
            {
                if(!(game.drawList[k][0] == 1 && game.drawList[k][1] < game.towerCount))                    
                {
                    continue;
                }                
                paintGameObject(g, game.drawList[k][1]);
            }
        } else
            for(int k = 0; k < game.enemies.length + game.towers.size(); k++)
            {
                switch(game.drawList[k][0])
                {
                default:
                    break;

                case 1: // '\001'
                    if(game.drawList[k][1] < game.towerCount)
                    {                        
                        paintGameObject(g, game.drawList[k][1]);
                    }
                    break;

                case 2: // '\002'
                    // Units are drawn only while game.enemyCount is positive, even if drawList
                    // still names them.
                    if(game.enemyCount > 0)
                    {
                        paintUnit(g, game.drawList[k][1]);
                    }
                    break;
                }
            }

        // Same fixed base cell as in the intro, row 15 column 13. Status -300 hides the base
        // entirely.
        drawX = game.cursor.offsetX + GameConfig.screenWidth / 2 + -2 * halfTileWidth;
        drawY = game.cursor.offsetY + 28 * halfTileHeight;
        if(drawX > -15 && drawX < GameConfig.screenWidth + 15 && drawY > -15 && drawY < GameConfig.screenHeight + 15 &&game.base.status!=-300)
        {
            switch(game.base.status)
            {
            case -100: 
                // Status -100 shows the blast in place of the base, indexed by base.frame directly
                // (0..4), with no pedestal and no upward shift.
                currentImage = blastFrames[game.base.frame];
                break;

            default:
                // While the base is in state 3 a 50-px bar shows hp / 10, so hp 500
                // fills it.
                if(game.base.status == 3)
                {
                    g.setColor(0x00ff0000);
                    g.fillRect(drawX - 20, drawY - 60, 50, 4);
                    g.setColor(0x00ffff00);
                    g.fillRect(drawX - 20, drawY - 60, game.base.hp / 10, 4);
                }
                g.drawImage(towerBase, drawX, drawY + 2 * halfTileHeight, 33);
                currentImage = towerBaseFrames[game.base.frame / 2];
                drawY -= 2 * halfTileHeight;
                break;
          
            }
            // Both branches end here. The blast frame is top-anchored 6 px above the cell top, and
            // the normal top image 6 px above the raised point.
            g.drawImage(currentImage, drawX, drawY-6, 17);
        }
        if(game.state != 4)
        {
            paintHud(g);
        }
        if(game.state != 4)
        {
            paintBottomBar(g);
        }
        // The clip is left covering the whole screen for any drawing done after this method
        // returns.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Draws the overlay for game.mode: a hint bar in mode 1, the popup background and header in
     * mode 8, and the tower panel in mode 3 (tower selection) and modes 5 and 10 (stats of
     * game.selectedTower). Other modes draw nothing.
     */
    private void paintHud(Graphics g)
    {
        switch(game.mode)
        {
        case 1: // '\001'
            g.setColor(0);
            g.fillRect(0, 0, GameConfig.screenWidth, 20);
            Screen.drawText(g, "Press 0 to activate Menu", GameConfig.screenWidth/2, 5, GameConfig.blackFont);
            break;

        case 8: // '\b'
            g.drawImage(popupBackground, 0, -75, 20);
            g.drawImage(headerImage, 0, 0, 20);
            g.setColor(0);
            g.fillRect(0, headerImage.getHeight(), GameConfig.screenWidth, 15);
            Screen.drawText(g, "Press 0 to close box", GameConfig.screenWidth/2, 3+headerImage.getHeight(), GameConfig.whiteFont);
            break;

        case 3: // '\003'
        case 5: // '\005'
        case 10: // '\n'
            int towerType = 0;
            int powerBar = 0;
            int rangeBar = 0;
            int rateBar = 0;
            int deployBar = 0;
            int i;
            String s = null;
           
            // The background's y is 5 + mode - 20, which is -12 in mode 3, -10 in mode 5 and -5 in
            // mode 10.
            g.drawImage(popupBackground, 0, 5 + (this.game.mode - 20), 20);
            
            g.setColor(0);
            g.fillRect(0, 0, GameConfig.screenWidth, 12);
           
            // i is the vertical shift of the footer bar. It stays 16 in mode 3, becomes 11 in mode
            // 5, and becomes 22 in mode 10 after the button row, putting the footer at y 116, 111
            // or 122.
            i = 16;
            g.setColor(0x555555);
            g.fillRect(36, 12, GameConfig.screenWidth-36-2, 88);
            Upgrade f = null;
            
            // the cost or sell value shares the loading-dots counter
            loadingDots = -1;
          
            if(game.mode == 10 || game.mode == 5)
            {
                f = (Upgrade)game.towers.elementAt(game.selectedTower);
                // Sell value is half the base cost plus 20 per level across the four stats:
                // baseCost 800 with levels 1, 1, 2 and 0 gives 400 + 80 = 480. Each level adds 25
                // px to the 75-px bars, or 15 px for deployment.
                loadingDots = (f.baseCost / 2) + 20 * (f.rangeLevel + f.powerLevel + f.fireRateLevel + f.deploymentLevel);
                // Kinds 10, 11 and 12 map to panel types 0, 1 and 2. In mode 3 the type is
                // game.subMode instead.
                towerType = f.type - 10;
                powerBar = f.powerLevel * 25;
                rangeBar = f.rangeLevel * 25;
                rateBar = f.fireRateLevel * 25;
                deployBar = f.deploymentLevel * 15;
                s = "UPGRADE TOWER:";
                
            } else
            if (game.mode == 3)
            {
                towerType = game.subMode;
                s = "SELECT TOWER";
            }
            Screen.drawText(g, s, GameConfig.screenWidth / 2, 3, GameConfig.blackFont);
            switch(towerType)
            {
            case 1: // '\001'
                currentImage = towerImage1;
                if(game.mode == 3)
                {
                    paintMeterTicks(14, 78, g, 1);
                    paintMeterTicks(10, 78, g, -1);
                    // In mode 3 the price grows with the number already owned: with two of this
                    // type it is 1500 + 800*2 = 3100.
                    loadingDots = 1500 + 800 * game.tower1Count;
                    powerBar = 25;
                    rateBar = 25;
                    rangeBar = 25;
                    deployBar = 45;
                    
                }
                break;

            case 2: // '\002'
                currentImage = towerImage3;
                if(game.mode == 3)
                {
                    paintMeterTicks(10, 78, g, -1);
                    loadingDots = 2000 + 1000 * game.tower2Count;
                    powerBar = 25;
                    rateBar = 25;
                    deployBar = 15;
                }
                // Type 2 shows a full range bar in every mode, overriding the level-based width
                // set for modes 5 and 10.
                rangeBar = 75;    
                break;

            case 0: // '\0'
                currentImage = towerImage2;
                if(game.mode == 3)
                {
                    paintMeterTicks(14, 78, g, 1);
                    loadingDots = 800 + 500 * game.tower0Count;
                    powerBar = 50;
                    rateBar = 25;
                    rangeBar = 25;
                    deployBar = 15;
                    
                }
                break;
            }
                     
            // Anchor 36 is BOTTOM|LEFT, so the tower image's bottom-left corner sits at (1, 75).
            g.drawImage(currentImage, 1, 75, 36);
            
            int k;
            int labelWidth;
            int barOffset = 0;
            // costValue is declared outside the row loop and stays 0 in mode 3, so no per-row
            // price shows there. In modes 5 and 10 each row sets it to baseCost times that stat's
            // level, and a level of 0 hides it.
            int costValue=0;
            // Four stat rows 23 px apart starting at y 12, with a darker stripe on odd rows. For
            // row 2 the label is at y 60 and the bar frame at y 69.
            for(int row = 0; row < 4; row++)
            {
                k = 0;
                labelWidth = 0;
                if(row % 2 == 1)
                {
                    g.setColor(0x3A3A3A);
                    g.fillRect(37, 12+23*row+1, GameConfig.screenWidth-36-2-2, 21);
                }
                String t=null;
                switch(row)
                {
                    case 0: // '\0'
                        t="Power:"; 
                        labelWidth=54;
                        k = powerBar;
                        barOffset = 28;
                        if (game.mode == 10 ||game.mode == 5)
                        {
                            costValue = f.baseCost*f.powerLevel;
                        }
                        break;
                    case 1: // '\001'
                        t="Range:";
                        labelWidth=54;
                        k = rangeBar;
                        barOffset = 28;
                        
                        if (game.mode == 10 ||game.mode == 5)
                        {
                            costValue = f.baseCost * f.rangeLevel;                                                
                        }
                        break;
                    case 2: // '\002'
                        t="Fire Rate:";
                        labelWidth=63;
                        k = rateBar;
                        barOffset = 36;
                        if (game.mode == 10 ||game.mode == 5)
                        {
                            costValue = (f.baseCost * f.fireRateLevel);                            
                        }
                        break;
                    case 3: // '\003'
                        t="Deployment:";
                        labelWidth=67;
                        k = deployBar;
                        barOffset = 42;
                        if (game.mode == 10 ||game.mode == 5)
                        {
                            costValue = f.baseCost* f.deploymentLevel;
                        }
                        break;
                }                
                Screen.drawText(g, t, labelWidth, 12+23*row+2, GameConfig.whiteFont);
                if(costValue>0)
                {
                    Screen.drawText(g, ""+costValue+"$", labelWidth+barOffset, 12+23*row+2, GameConfig.blackFont);
                }
                g.setColor(0);
                // The outline spans 77 by 9 px around a 75-by-6 white track. The red fill is k px
                // wide and is not clamped to the track.
                g.drawRect(41, 12+23*row+15-4, 76, 8);
                
                g.setColor(0x00ffffff);
                g.fillRect(42, 12+23*row+15+1-4, 75, 6);
                g.setColor(0x00ff0000);
                g.fillRect(42, 12+23*row+15+1-4, k, 6);
                // The condition reduces to mode 5 with row equal to subMode, which frames the
                // currently selected stat row.
                if((game.mode == 10 ||game.mode == 5) && game.mode==5 && row==game.subMode)
                {
                    g.setColor(0x00ff0000);
                    g.drawRect(36, 12+23*row, GameConfig.screenWidth-36+5, 23);
                }
          
            }
           
            // Mode 3 shows the cost only when a type case set a positive price; loadingDots stays
            // -1 for other subMode values. In the sell test below, && binds tighter than ||, so
            // mode 5 always shows the sell line while mode 10 needs a positive value.
            if(game.mode == 3 && loadingDots > 0)
            {
                Screen.drawText(g, "Cost:", 20, 88, GameConfig.whiteFont);
                Screen.drawText(g, loadingDots+"$", 17, 88+11, GameConfig.blackFont);
            }else
             if(game.mode == 5 || game.mode == 10 && loadingDots > 0)
            {
                Screen.drawText(g, "Sell:", 20, 84, GameConfig.whiteFont);
                Screen.drawText(g, loadingDots+"$", 17, 84+12, GameConfig.blackFont);
            }            
            if(game.mode == 10)
            {
                i -=12;
                // Three buttons sit on one row at y 107. The one whose index equals game.subMode
                // gets a red outline 1 px wider on each side.
                for(int button = 0; button < 3; button++)
                {
                    String label = null;
                    int buttonX = 0;
                    int buttonWidth = 0;
                    switch(button)
                    {
                    default:
                        break;

                    case 0: // '\0'
                        label = "Upgrade";
                        buttonX=25;
                        buttonWidth=46; 
                        break;

                    case 1: // '\001'
                        label = "Move";
                        buttonX=GameConfig.screenWidth / 2+4;
                        buttonWidth=30; 
                        break;

                    case 2: // '\002'
                        label = "Sell";
                        buttonX=GameConfig.screenWidth - 25;
                        buttonWidth=30; 
                        break;
                    }
                    g.setColor(0);
                    g.fillRect(buttonX-buttonWidth/2, 107, buttonWidth, 12);                    
                    Screen.drawText(g, label, buttonX, 110, GameConfig.whiteFont);                    
                    if(game.subMode == button)
                    {
                        g.setColor(0x00ff0000);
                        g.drawRect(buttonX-buttonWidth/2-1, 107, buttonWidth+2, 12);                    
                    }
                }
                i += 18;

            }else if(game.mode == 5)
            {
                i -=5;
            }
            
            g.setColor(0);
            g.fillRect(0, 100+i, GameConfig.screenWidth, 15);
            
            Screen.drawText(g, "Press 0 to close box", GameConfig.screenWidth/2, 102+i, GameConfig.whiteFont);
            
            // The warning stays up for 35 frames. messageTimer goes 1..35, and at 35 both it and
            // game.buyBlocked return to 0, which ends the display.
            if(game.buyBlocked==1 && this.messageTimer<=35)
            {
                this.messageTimer++;
                // 5592405 equals 0x555555, the same grey as the panel body.
                g.setColor(5592405);
                g.fillRect(0, 102+i+12, GameConfig.screenWidth, 13);
                Screen.drawText(g, "Not enough money in vault", GameConfig.screenWidth/2, 102+i+12+1, GameConfig.whiteFont);
                if(this.messageTimer==35)
                {
                    game.buyBlocked=0;
                    this.messageTimer&=0;
                }
            }
            break;
        default:
            return;
        }
    }

    /**
     * Level, unit count and gold are drawn with 4-px half-spacing. The level sits near the left
     * icon, the count under the centre icon, and the gold centred under the vault icon, which is
     * right-anchored (40 is BOTTOM|RIGHT).
     */
    private void paintBottomBar(Graphics g)
    {
        g.drawImage(inventoryIcon, 2, GameConfig.screenHeight-12, 36);
        
        paintNumber(g, digitImages, 20, GameConfig.screenHeight-1, game.level, 4, 1);
        
        g.drawImage(enemyIcon, GameConfig.screenWidth / 2 + 6, GameConfig.screenHeight-10, 33);
        
        paintNumber(g, digitImages, GameConfig.screenWidth / 2 + 4, GameConfig.screenHeight-1, game.enemyCount, 4, 1);
        
        g.drawImage(vaultIcon, GameConfig.screenWidth -5, GameConfig.screenHeight-12, 40);
        
        paintNumber(g, digitImages, GameConfig.screenWidth-2-vaultIcon.getWidth()/2, GameConfig.screenHeight-1, game.gold, 4, 1);
        
        // numberEndX comes from the gold call, the last paintNumber before this line, so the dash
        // sits 4 px left of the gold figure's end point.
        g.drawImage(dashImage, numberEndX-4, GameConfig.screenHeight-1, 36);
    }

    /**
     * Loads the play images once. Repeated calls do nothing until release clears the loaded flag.
     */
    public final void load() {
        loadImages();
    }

    public final void loadImages()
    {
        if(!loaded) {

            floorTile1 = GameConfig.loadImage("/flr/f1");
            pulseImage = GameConfig.loadImage("/flr/f5");
            floorTile2 = GameConfig.loadImage("/flr/f2");
            baseImage = GameConfig.loadImage("/flr/f3");
            highlightImage = GameConfig.loadImage("/flr/f4");

            headerImage = GameConfig.loadImage("/h2");
            sparkImage = GameConfig.loadImage("/s_f");

            enemyIcon = GameConfig.loadImage("/pnl/emy");
            vaultIcon = GameConfig.loadImage("/pnl/vlt");
            inventoryIcon = GameConfig.loadImage("/pnl/inv");

            dashImage = GameConfig.loadImage("/pnl/_");
            

            loadPanelDigits();
            popupBackground = GameConfig.loadImage("/pp/bg");

            towerBase = GameConfig.loadImage("/tw/ps");
            towerBaseFrames = new Image[3];
            for(int i = 0; i < towerBaseFrames.length; i++)
            {
                towerBaseFrames[i] = GameConfig.loadImage(new StringBuffer().append("/tw/ps").append(i).toString());
            }
          
            towerImage1 = GameConfig.loadImage("/tw/t1");
            towerImage1Frames = new Image[2];
            for(int i = 0; i < towerImage1Frames.length; i++)
            {
                towerImage1Frames[i] = GameConfig.loadImage(new StringBuffer().append("/tw/t1").append(i).toString());
            }

            towerImage2 = GameConfig.loadImage("/tw/t2");
            projectileImage = GameConfig.loadImage("/tw/p0");

            towerImage3 = GameConfig.loadImage("/tw/t3");
            towerImage3Alt = GameConfig.loadImage("/tw/t30");
            targetImage = GameConfig.loadImage("/tw/wt");

            expFrames = new Image[3];

            for(int i = 0; i < expFrames.length; i++)
            {
                expFrames[i] = GameConfig.loadImage(new StringBuffer().append("/exp/exp").append(i).toString());
                System.out.println(new StringBuffer().append("exp.").append(i).toString());
            }

            blastFrames = new Image[5];

            for(int i = 0; i < blastFrames.length; i++)
            {
                blastFrames[i] = GameConfig.loadImage(new StringBuffer().append("/b_t/blast").append(i).toString());
            }

            // Half-tile sizes come from the first floor tile: a 30-by-16 image gives 16 and 8. The
            // +2 places tiles on one screen row 1 or 2 px further apart than the image width.
            // Until this runs both values are 0, and every cell projects to the same point.
            halfTileWidth = (floorTile1.getWidth() + 2) / 2;
            halfTileHeight = floorTile1.getHeight() / 2;
            loaded = true;
        }
    }

    /**
     * digitImages is shared with loadBsDigits, and whichever ran last supplies the digits every
     * paintNumber call draws. After loadIntroScreen or loadEndScreen, the play screens use the
     * /bs/ set until this method is called again.
     */
    final void loadPanelDigits()
    {
        if(digitImages != null)
        {
            digitImages = null;
        }
        digitImages = new Image[10];
        
        for(int i = 0; i < digitImages.length; i++)
        {
            digitImages[i] = GameConfig.loadImage(new StringBuffer().append("/pnl/").append(i).toString());
        }

    }

    public final void loadBsDigits()
    {
        if(digitImages != null)
        {
            digitImages = null;
        }
        digitImages = new Image[10];

        for(int i = 0; i < digitImages.length; i++)
        {
            digitImages[i] = GameConfig.loadImage(new StringBuffer().append("/bs/").append(i).toString());
        }

    }

    /**
     * Picks the enemy frame sets for a level. Levels above 2 that are multiples of 6 or 8 (6, 8,
     * 12, 16, 18, 24...) also load a second set from the next route, wrapping 3 to 0: level 6 with
     * route 3 loads route 3 into type1Frames and route 0 into type2Frames. A route outside 0..3
     * leaves type1Frames null.
     */
    public final void loadEnemyFrames(int level,int route)
    {
        type1Frames = null;
        type2Frames = null;
        // On other levels type2Frames stays null, so every unit there must have speed 2.
        if(level > 2 && (level % 6 == 0 || level % 8 == 0))
        {
            loadType1Frames(route);
            loadType2Frames((route + 1) % 4);
            return;
        }
        loadType1Frames(route);
    }

    /**
     * Routes 0 to 3 load 8, 16, 4 and 16 images. Route 1's resources are numbered from 1, so its
     * index i loads name i+1. The set must be large enough for the indices paintUnit computes for
     * the units that use it. A route outside 0..3 leaves the array null.
     */
    private void loadType2Frames(int route)
    {
        System.out.println(new StringBuffer().append("type2=").append(route).toString());
        switch (route)
        {
            case 0:
                type2Frames = new Image[8];
                for(int i = 0; i < type2Frames.length; i++)
                {
                    type2Frames[i] = GameConfig.loadImage("/e1/"+i);
                }
                break;
            case 1:
                type2Frames = new Image[16];
                for(int i = 0; i < type2Frames.length; i++)
                {
                    type2Frames[i] = GameConfig.loadImage("/e2/"+(i+1));
                }
                break;
            case 2:
                type2Frames = new Image[4];
                for(int i = 0; i < type2Frames.length; i++)
                {
                    type2Frames[i] = GameConfig.loadImage("/e3/"+i);
                }
                break;
            case 3:
                type2Frames = new Image[16];
                for(int i = 0; i < type2Frames.length; i++)
                {
                    type2Frames[i] = GameConfig.loadImage("/e4/"+i);
                }
                break;
        }
        if(type2Frames != null)
        {
            System.out.println("createE2...");
        }
    }

    /**
     * Same route table as loadType2Frames, but it fills type1Frames, which paintUnit uses for
     * units with speed 2.
     */
    private void loadType1Frames(int route)
    {
        System.out.println(new StringBuffer().append("type1=").append(route).toString());        
        switch (route)
        {
            case 0:
                type1Frames = new Image[8];
                for(int i = 0; i < type1Frames.length; i++)
                {
                    type1Frames[i] = GameConfig.loadImage("/e1/"+i);
                }
                break;
            case 1:
                type1Frames = new Image[16];
                for(int i = 0; i < type1Frames.length; i++)
                {
                    type1Frames[i] = GameConfig.loadImage("/e2/"+(i+1));
                }
                break;
            case 2:
                type1Frames = new Image[4];
                for(int i = 0; i < type1Frames.length; i++)
                {
                    type1Frames[i] = GameConfig.loadImage("/e3/"+i);
                }
                break;
            case 3:
                type1Frames = new Image[16];
                for(int i = 0; i < type1Frames.length; i++)
                {
                    type1Frames[i] = GameConfig.loadImage("/e4/"+i);
                }
                break;
        }
    }

    /**
     * messageImage is shared by the loading screen, the stage overlay in paint and the end screen,
     * so each loader replaces it. levelState values other than 0 and 1 leave it null.
     */
    final void loadTitleImage(int levelState)
    {
        messageImage = null;
        switch(levelState)
        {
        case 0: // '\0'
            messageImage = GameConfig.loadImage("/protect");
            break;

        case 1: // '\001'
            messageImage = GameConfig.loadImage("/g_s");
            break;
        }
    }

    /**
     * Only drops the reference. The loading screen and the overlay stages need a new messageImage
     * before they are painted again.
     */
    final void releaseTitle()
    {
        messageImage = null;
    }

    /**
     * Drops every play-screen image and both enemy frame sets, and clears loaded so that
     * loadImages reloads everything. messageImage, subtitleImage and menuBackground are not
     * touched here.
     */
    public final void release()
    {
        dashImage = null;
        inventoryIcon = null;
        vaultIcon = null;
        enemyIcon = null;
        projectileImage = null;
        headerImage = null;
        sparkImage = null;
        highlightImage = null;
        baseImage = null;
        floorTile2 = null;
        pulseImage = null;
        floorTile1 = null;
        targetImage = null;
        towerImage3Alt = null;
        towerImage3 = null;
        towerImage2 = null;
        towerImage1 = null;
        towerBase = null;
        popupBackground = null;
        blastFrames = null;
        towerBaseFrames = null;
        towerImage1Frames = null;
        expFrames = null;
        digitImages = null;
        type2Frames = null;
        type1Frames = null;
        loaded = false;
        System.out.println("release...");
    }

    /**
     * Prepares the intro screen: a new messageImage, plus the /bs/ digit set, which replaces the
     * panel digits.
     */
    public final void loadIntroScreen()
    {
        messageImage = null;
        digitImages = null;
        messageImage = GameConfig.loadImage("/t_l");
        loadBsDigits();
    }

    /**
     * Drops the message image and the digits, then asks the VM to collect garbage. paintNumber
     * cannot run again until a digit set is reloaded.
     */
    public final void clearMemory()
    {
        messageImage = null;
        digitImages = null;
        System.gc();
    }

    /**
     * winLost 1 or 0 chooses the message image, and any other value leaves it null. The subtitle,
     * the menu background and the /bs/ digits are always loaded, giving state 20 everything it
     * draws.
     */
    public final void loadEndScreen(int winLost)
    {
        messageImage = null;
        if(winLost == 1)
        {
            messageImage = GameConfig.loadImage("/go_win");
        }else if(winLost == 0)
        {
            messageImage = GameConfig.loadImage("/go_lost");
        }
        if (subtitleImage!=null)
            subtitleImage=null;
        subtitleImage=GameConfig.loadImage("/t_s");
        if (menuBackground!=null)
            menuBackground=null;
        menuBackground = GameConfig.loadImage("/mbg");
        loadBsDigits();
    }
    
    /**
     * Releases what loadEndScreen loaded except the digits, then requests a collection.
     */
    public final void releaseEndScreen()
    {        
        messageImage = null;
        subtitleImage=null;
        menuBackground=null;
        System.gc();
    }

    /**
     * Intro pan offsets, advanced by paint in state 4. offsetY is the horizontal part of the
     * translation and offsetX the vertical part.
     */
    int offsetX;
    int offsetY;
    int viewType;
    
    int blinkCounter;
    GameController game;
    /**
     * Scratch image chosen by the tile and unit code. It carries over between cells and units when
     * no case matches.
     */
    Image currentImage;
    /**
     * Set by loadImages and cleared by release.
     */
    boolean loaded;
    /**
     * Half a floor tile's width (rounded as in loadImages) and height. These are the isometric
     * step for every grid projection.
     */
    int halfTileWidth;
    int halfTileHeight;
    Image headerImage;
    Image popupBackground;
    Image sparkImage;
    public Image messageImage;
    public Image subtitleImage;
    public Image[] digitImages;
    /**
     * Left end point left by the last paintNumber call, read by the dash drawing that follows it.
     */
    int numberEndX;
    Image menuBackground;
  
    Image floorTile1;
    Image pulseImage;
    Image floorTile2;
    Image baseImage;
    Image highlightImage;
    /**
     * Enemy frame sets from loadEnemyFrames. Units with speed 2 use type1Frames, and all others
     * use type2Frames.
     */
    Image[] type1Frames;
    Image[] type2Frames;
    Image towerBase;
    Image[] towerBaseFrames;

    Image dashImage;
    
    Image towerImage1;
    Image towerImage2;
    Image towerImage3;
    Image towerImage3Alt;
    Image targetImage;
    Image[] towerImage1Frames;
    Image projectileImage;
    Image[] blastFrames;
    
    Image enemyIcon;
    Image vaultIcon;
    Image inventoryIcon;

    Image[] expFrames;
    /**
     * Vertical bob offset from setMoveOffset, added to the unit's draw point. Every assignment
     * sets recoilX to 0.
     */
    int recoilX;
    int recoilY;

    /**
     * Dot counter for the loading screen, reused by paintHud as the panel price (-1 for none).
     */
    int loadingDots;

    /**
     * Number of frames the money warning has been shown.
     */
    int messageTimer;

    /**
     * Frame count and phase 0..2 of the intro pan.
     */
    int animTimer;
    int animPhase;
    
    /**
     * Lightning state: start point, state 0..2, frame count and per-frame step.
     */
    int boltStartX;
    int boltStartY;
    int boltState;
    int boltTimer;
    int boltDx;
    int boltDy;

    /**
     * Scratch screen position shared by every drawing helper. paintPlayField reads it after its
     * loops, so a helper call in between changes what follows.
     */
    int drawX;
    int drawY;
    /**
     * Spark flicker toggle and counter, shared by all flashing units.
     */
    boolean flashOn;
    int flashCount;

}

/*
 * Tracks a candidate four-corner outline and decides whether a new set of four corners should
 * replace it. The angle helpers test each corner for a near-right angle, and getArea gives a
 * signed area from the diagonals. tryAssign keeps new corners only when they form such a rectangle
 * and are more than 5% larger than the stored ones. sortPoints orders corners by position and
 * scales them by a ratio.
 */
package com.selvotro.capture.helpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;

public class Quadrilateral {
    public MatOfPoint contour;
    public Point[] points;
    /**
     * Cached signed area of points, recomputed whenever points is replaced.
     */
    double area=0;
    /**
     * Tolerance in pixels around each stored corner when comparing corner positions.
     */
    final int gap=2;
    public Quadrilateral(MatOfPoint contour, Point[] points) {
        this.contour = contour;
        this.points = points;
        area=getArea(points);
    }

    /**
     * Compares corners index by index, so both arrays must list them in the same order. Returns
     * true only when all four new corners fall inside the small box around their stored
     * counterparts.
     */
    public boolean isSameQuad(Point[]pts){
        int same=0;
        Rect r1=new Rect(new Point(points[0].x-gap,points[0].y-gap), new Point(points[0].x+gap,points[0].y+gap));
        if(r1.contains(pts[0])){
            same++;
        }


        r1=new Rect(new Point(points[1].x-gap,points[1].y-gap), new Point(points[1].x+gap,points[1].y+gap));
        if(r1.contains(pts[1])){
            same++;
        }
        r1=new Rect(new Point(points[2].x-gap,points[2].y-gap), new Point(points[2].x+gap,points[2].y+gap));
        if(r1.contains(pts[2])){
            same++;
        }
        r1=new Rect(new Point(points[3].x-gap,points[3].y-gap), new Point(points[3].x+gap,points[3].y+gap));
        if(r1.contains(pts[3])){
            same++;
        }
        return same>3;
    }

    public boolean tryAssign(Point[]pts){
        int same=0;
               Rect r1=new Rect(new Point(points[0].x-gap,points[0].y-gap), new Point(points[0].x+gap,points[0].y+gap));
               if(r1.contains(pts[0])){
                   same++;
               }


        r1=new Rect(new Point(points[1].x-gap,points[1].y-gap), new Point(points[1].x+gap,points[1].y+gap));
               if(r1.contains(pts[1])){
                   same++;
               }
                r1=new Rect(new Point(points[2].x-gap,points[2].y-gap), new Point(points[2].x+gap,points[2].y+gap));
                if(r1.contains(pts[2])){
                    same++;
                }
                       r1=new Rect(new Point(points[3].x-gap,points[3].y-gap), new Point(points[3].x+gap,points[3].y+gap));
                if(r1.contains(pts[3])){
                    same++;
                }


               // accept only a rectangle noticeably larger than the current one
               if(isRect(pts[0],pts[1],pts[2],pts[3])&& area *1.05f<getArea(pts)){
                   points=pts;
                   area=getArea(pts);
                   return true;
               }
        return false;
    }

    /**
     * Turns the vectors q2→q1 and q3→q2 into angles in [0,360) and accepts a difference of 80–100
     * or 260–280 degrees. Example: (0,0),(10,0),(10,10) gives 270 and 180, a difference of 90, so
     * true.
     */
    static boolean is90Deg(Point q1,Point q2, Point q3){
        double dx1 = q1.x - q2.x;
        double dy1=q1.y-q2.y;
        double dx2=q2.x-q3.x;
        double dy2=q2.y-q3.y;
        double angle1=Math.toDegrees( Math.atan2(dx1, dy1) );
        double angle2=Math.toDegrees( Math.atan2(dx2, dy2) );
        if (angle1 < 0) angle1+= 360;
        if (angle2 < 0) angle2+= 360;
        if(angle2>angle1){
            double t=angle2;
            angle2=angle1;
            angle1=t;
        }
        return angle1-angle2 > 80 && angle1 - angle2<100||angle1-angle2>260&& angle1-angle2<280;
    }
    /**
     * Same computation as is90Deg, but returns the raw difference, which lies in [0,360).
     */
    static double angle(Point q1,Point q2, Point q3){
        double dx1 = q1.x - q2.x;
        double dy1=q1.y-q2.y;
        double dx2=q2.x-q3.x;
        double dy2=q2.y-q3.y;
        double angle1= Math.toDegrees( Math.atan2(dx1, dy1) );
        double angle2= Math.toDegrees( Math.atan2(dx2, dy2) );
        if (angle1 < 0) angle1+= 360;
        if (angle2 < 0) angle2+= 360;
        if(angle2>angle1){
            double t=angle2;
            angle2=angle1;
            angle1=t;
        }
        return angle1-angle2;
    }
    static boolean isValid(double a){
        return a>80&&a<100||a>260&&a<280;
    }
    /**
     * Folds angles above 200 to 360 minus the angle, so 270 compares as 90. Example: 270 against
     * 85 becomes 90 against 85, within the 10-degree limit.
     */
    static boolean isDeltaValid(double a, double b){
        if(a>200){
            a=360-a;
        }
        if(b>200){
            b=360-b;
        }

        return Math.abs(a-b)<10;
    }



    /**
     * Checks the corner at each point in cyclic order, so the points must run around the shape
     * rather than across a diagonal.
     */
    public static boolean isRect(Point q1, Point q2, Point q3, Point q4) {
        return is90Deg(q1,q2,q3)&&is90Deg(q2,q3,q4)&&is90Deg(q3,q4,q1)&&is90Deg(q4,q1,q2);
    }

    public static Point pSub(Point a, Point b){
        return new Point(a.x-b.x,a.y-b.y);
    }
    /**
     * Half the cross product of the two diagonals, which gives the area with a sign set by winding
     * order. For (0,0),(10,0),(10,10),(0,10) the diagonals are (-10,-10) and (10,-10), giving 200
     * * 0.5 = 100. Needs at least four points.
     */
    public static float getArea(Point[] arr){
        Point s1=pSub(arr[0],arr[2]);
        Point s2=pSub(arr[1],arr[3]);
        float area=(float)(s1.x*s2.y-s1.y*s2.x)*0.5f;
        return area;
    }
    // Orders the corners as top-left, top-right, bottom-right, bottom-left and scales them by ratio
    public static Point[] sortPoints(Point[]src,double ratio){
        // Copied into a list because Collections.min and max take a collection.
        ArrayList<Point> srcPoints=new ArrayList<>(Arrays.asList(src));

        Point[]result={null,null,null,null};

        Comparator<Point>sumComparator=new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                return Double.valueOf(lhs.y+lhs.x).compareTo(rhs.y+rhs.x) ;
            }
        };


        Comparator<Point>diffComparator=new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                return Double.valueOf(lhs.y - lhs.x).compareTo(rhs.y - rhs.x);
            }
        };

        // With y growing downward, the smallest x+y is the top-left corner and the largest is
        // bottom-right.
        Point tmp=Collections.min(srcPoints,sumComparator);
        result[0]=new Point(tmp.x*ratio,tmp.y*ratio);

        tmp=Collections.max(srcPoints,sumComparator);
        result[2]=new Point(tmp.x*ratio,tmp.y*ratio);

        // The smallest y−x is top-right and the largest is bottom-left. Example: the square above
        // with ratio 2 has (10,0) at y−x of −10, which becomes (20,0) at index 1.
        tmp=Collections.min(srcPoints,diffComparator);
        result[1]=new Point(tmp.x*ratio,tmp.y*ratio);

        tmp=Collections.max(srcPoints,diffComparator);
        result[3]=new Point(tmp.x*ratio,tmp.y*ratio);

        return result;
    }
}

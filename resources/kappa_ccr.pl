/*  c-representations of a conditional knowledge base as a constraint problem.

    The Java side asserts, before its goal, and retracts after it:
      indices([1,...,n])            the conditionals' indices
      variables(Vs)                 the signature, of which only the length is used
      conditional(I, Ant, Cons)     conditional I as (Cons|Ant)
      ccrI(I, VMin, FMin)           for conditional I, the sets of other conditionals falsified
                                    by its verifying (VMin) and falsifying (FMin) worlds
      query(K, Ant, Cons)           query K as (Cons|Ant)
    A formula is [top], [bot] or a list of implicants, each a list with one entry per variable:
    1, 0, or an unbound variable for either. A world is a 0/1 list of that length.
    An impact vector [E1,...,En] lists the impacts in index order.
*/

:- use_module(library(clpfd)).
:- use_module(library(apply)).
:- use_module(library(lists)).
:- use_module(library(pairs)).

:- dynamic indices/1, variables/1, conditional/3, ccrI/3, query/3.

%   impacts(-Es, +Max): Es is an impact vector with 0 =< Ei =< Max under the constraints
%   Ei > min{sum of Ej, j in S | S in VMin} - min{sum of Ej, j in S | S in FMin}.
impacts(Es, Max) :-
    indices(Is),
    length(Is, N),
    length(Es, N),
    Es ins 0..Max,
    findall(ccrI(I, V, F), ccrI(I, V, F), Terms),
    maplist(impact_constraint(Es), Terms).

impact_constraint(_, ccrI(_, _, [])) :- !.
impact_constraint(Es, ccrI(I, V, F)) :-
    nth1(I, Es, EI),
    min_sum(V, Es, MinV),
    min_sum(F, Es, MinF),
    EI #> MinV - MinF.

%   min_sum(+Sets, +Es, -Expr): the least sum of impacts over the sets; no set leaves no solution.
min_sum([S|Ss], Es, Min) :-
    set_sum(S, Es, Sum),
    foldl(min_set_sum(Es), Ss, Sum, Min).

min_set_sum(Es, S, Min0, min(Min0, Sum)) :-
    set_sum(S, Es, Sum).

set_sum(S, Es, Sum) :-
    maplist(impact(Es), S, Impacts),
    sum(Impacts, #=, Sum).

impact(Es, I, E) :-
    nth1(I, Es, E).

%   eta_all(-Es, +Max): all solutions.
eta_all(Es, Max) :-
    findall(Vs, (impacts(Vs, Max), label(Vs)), Es).

%   eta_min_sum_all(-Es, +Max): the solutions with the least sum.
eta_min_sum_all(Es, Max) :-
    (   impacts(Vs, Max), sum(Vs, #=, Sum), once(labeling([min(Sum)], Vs))
    ->  findall(Ws, (impacts(Ws, Max), sum(Ws, #=, Sum), label(Ws)), Es)
    ;   Es = []
    ).

%   eta_min_cw_all(-Es, +Max): the solutions that no other solution undercuts componentwise.
%   A solution of least sum among those above none found so far is one of them.
eta_min_cw_all(Es, Max) :-
    cw_minimal([], Max, Es).

cw_minimal(Found, Max, Es) :-
    (   impacts(Vs, Max),
        maplist(not_above(Vs), Found),
        sum(Vs, #=, Sum),
        once(labeling([min(Sum)], Vs))
    ->  cw_minimal([Vs|Found], Max, Es)
    ;   reverse(Found, Es)
    ).

not_above(Vs, [M|Ms]) :-
    Vs = [V|Rest],
    foldl(at_least, Rest, Ms, V #>= M, Above),
    #\ Above.

at_least(V, M, Above0, Above0 #/\ V #>= M).

%   eta_min_ind_all(-Es, +Max): the solutions whose ranking function no other solution's
%   ranking function undercuts pointwise.
eta_min_ind_all(Es, Max) :-
    ranked_solutions(Max, _, All, Kss),
    pairs_keys_values(Pairs, Kss, All),
    include(ind_minimal(Kss), Pairs, Minimal),
    pairs_values(Minimal, Es).

ind_minimal(Kss, Ks-_) :-
    \+ ( member(Ks2, Kss), Ks2 \== Ks, maplist(=<, Ks2, Ks) ).

%   type_query_results(+Max, +Mode, -Rs): for each query in index order, 1 where the solutions
%   of eta_all(_, Max) accept it in the mode (skeptical, credulous or weakly_skeptical), else 0.
type_query_results(Max, Mode, Rs) :-
    ranked_solutions(Max, Ws, _, Kss),
    findall(K-(Ant-Cons), query(K, Ant, Cons), Queries0),
    keysort(Queries0, Queries),
    maplist(query_result(Mode, Ws, Kss), Queries, Rs).

query_result(Mode, Ws, Kss, _-(Ant-Cons), R) :-
    findall(P, (nth1(P, Ws, W), holds(W, Ant), holds(W, Cons)), Verifying),
    findall(P, (nth1(P, Ws, W), holds(W, Ant), \+ holds(W, Cons)), Falsifying),
    maplist(acceptance(Verifying, Falsifying), Kss, As),
    (   mode_accepts(Mode, As) -> R = 1 ; R = 0 ).

%   acceptance(+Verifying, +Falsifying, +Ks, -A): accepts where the least rank of a verifying
%   world is below that of a falsifying one, opposite where it is the other way round.
acceptance(Verifying, Falsifying, Ks, A) :-
    least_rank(Verifying, Ks, MinV),
    least_rank(Falsifying, Ks, MinF),
    (   below(MinV, MinF) -> A = accepts
    ;   below(MinF, MinV) -> A = opposite
    ;   A = neither
    ).

mode_accepts(skeptical, As) :-
    \+ ( member(A, As), A \== accepts ).
mode_accepts(credulous, As) :-
    memberchk(accepts, As).
mode_accepts(weakly_skeptical, As) :-
    memberchk(accepts, As),
    \+ memberchk(opposite, As).

%   least_rank(+Positions, +Ks, -Min): the least rank of the worlds at the positions, inf if none.
least_rank(Positions, Ks, Min) :-
    findall(K, (member(P, Positions), nth1(P, Ks, K)), Ranks),
    (   Ranks == [] -> Min = inf ; min_list(Ranks, Min) ).

below(X, Y) :-
    X \== inf,
    ( Y == inf -> true ; X < Y ).

%   ranked_solutions(+Max, -Ws, -All, -Kss): the worlds, the solutions of eta_all(All, Max) and,
%   for each solution, each world's rank.
ranked_solutions(Max, Ws, All, Kss) :-
    eta_all(All, Max),
    worlds(Ws),
    falsified(Ws, Fs),
    maplist(ranks(Fs), All, Kss).

%   worlds(-Ws): all worlds over the signature.
worlds(Ws) :-
    variables(Vs),
    length(Vs, N),
    findall(W, (length(W, N), maplist(bit, W)), Ws).

bit(0).
bit(1).

%   falsified(+Ws, -Fs): for each world, the indices of the conditionals it falsifies.
falsified(Ws, Fs) :-
    indices(Is),
    maplist(falsified_by(Is), Ws, Fs).

falsified_by(Is, W, F) :-
    findall(I, (member(I, Is), conditional(I, Ant, Cons), holds(W, Ant), \+ holds(W, Cons)), F).

%   ranks(+Fs, +Es, -Ks): each world's rank, the sum of the impacts of what it falsifies.
ranks(Fs, Es, Ks) :-
    maplist(rank(Es), Fs, Ks).

rank(Es, F, K) :-
    maplist(impact(Es), F, Impacts),
    sum_list(Impacts, K).

%   holds(+W, +Formula): the world satisfies the formula.
holds(_, [top]) :- !.
holds(W, Implicants) :-
    \+ \+ memberchk(W, Implicants).
